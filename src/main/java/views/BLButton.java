/*
 * Adds nothing to Button. Its only constructor takes attributes, so it is made by layout
 * inflation.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button.
 */
public class BLButton extends Button {
	public BLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
