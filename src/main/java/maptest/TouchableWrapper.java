/*
 * Reports each finger press and lift inside this layout to one registered listener, then hands the
 * same event on to normal FrameLayout dispatch. The listener only observes touches and cannot
 * consume them.
 */
package maptest;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout 
{
	/**
	 * Optional; while null, touches are still dispatched but nobody is notified.
	 */
	private OnTouchListener onTouchListener;

	public TouchableWrapper(Context context) 
	{
		super(context);
	}

	public void setTouchListener(OnTouchListener onTouchListener) 
	{
		this.onTouchListener = onTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		switch (ev.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			if (onTouchListener != null) onTouchListener.onTouch();
			break;
		case MotionEvent.ACTION_UP:
			if (onTouchListener != null) onTouchListener.onRelease();
			break;
		}
		// Always delegating keeps child views receiving every touch, whatever the listener does.
		return super.dispatchTouchEvent(ev);
	}

	public interface OnTouchListener 
	{
		public void onTouch();
		public void onRelease();
	}
}
