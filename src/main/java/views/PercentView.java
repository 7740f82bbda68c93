/*
 * Draws an arc from the top whose sweep is mPercentage of a full turn. A runnable fills it:
 * setVisibility starts it, and it reposts itself every FRAME_MS until the value reaches 100.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills from the set percentage to 100 % over the time of rotating while it is
 * visible, then reports completion once.
 */
public class PercentView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mPercentage;
	private int mTimeOfRotating = 3000;
	private BudLightButtonBaseView.OnPercentCompleted mOnCompleteListener;
	private static final int FRAME_MS = 16;
	private long mFillStartTime;
	private float mFillStartPercentage;

	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(12);
		mPaint.setColor(Color.rgb(0x2E, 0x9E, 0x4F));
	}

	public void setPercentage(float percentage) {
		mPercentage = percentage;
		invalidate();
	}

	public void mSetOnCompleteListener(BudLightButtonBaseView.OnPercentCompleted listener) {
		mOnCompleteListener = listener;
	}

	public void mSetTimeOfRotating(int millis) {
		mTimeOfRotating = millis;
	}

	/**
	 * Restarts the fill from the set percentage when shown and stops it when hidden. It is timed on
	 * the clock, not as an animation, so the device's animation scale cannot shorten the hold.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Removing any pending fill first means repeated VISIBLE calls never run two fills at
		// once.
		removeCallbacks(mFill);
		// A fill starts from the current value, which the fill itself keeps updating. Hidden at 70
		// and shown again, it covers 70 to 100 in 30 % of mTimeOfRotating, which is 900 ms by
		// default. At 100 or above no fill starts and the listener is not called.
		if (visibility == VISIBLE && mPercentage < 100f) {
			mFillStartTime = SystemClock.uptimeMillis();
			mFillStartPercentage = mPercentage;
			post(mFill);
		}
	}

	private final Runnable mFill = new Runnable() {
		@Override
		public void run() {
			long elapsed = SystemClock.uptimeMillis() - mFillStartTime;
			// Computed from elapsed time, so skipped frames do not slow the fill. Example:
			// starting at 40 with 3000 ms, after 1500 ms it is 40 + 50 = 90, and it reaches 100 at
			// 1800 ms. min caps the last frame at exactly 100.
			setPercentage(Math.min(100f, mFillStartPercentage + 100f * elapsed / mTimeOfRotating));
			if (mPercentage < 100f) {
				postDelayed(this, FRAME_MS);
			} else if (mOnCompleteListener != null) {
				mOnCompleteListener.onComplete();
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke keeps the stroke inside the view. -90 degrees starts the
		// arc at the top, so 25 % sweeps 90 degrees clockwise.
		float inset = mPaint.getStrokeWidth() / 2;
		mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mBounds, -90, 360 * mPercentage / 100f, false, mPaint);
	}
}
