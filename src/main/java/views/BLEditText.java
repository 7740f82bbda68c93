/*
 * Adds nothing to EditText. Its only constructor takes attributes, so it is made by layout
 * inflation.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText.
 */
public class BLEditText extends EditText {
	public BLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
