/*
 * Draws nothing of its own. It is a plain View made from layout attributes.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds a tutorial page's animation.
 */
public class GifView extends View {
	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
