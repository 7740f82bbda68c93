/*
 * Adds nothing to TextView. Its only constructor takes attributes, so it is made by layout
 * inflation.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView.
 */
public class BLTextView extends TextView {
	public BLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
