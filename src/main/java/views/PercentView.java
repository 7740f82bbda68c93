package views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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
	private ValueAnimator mAnimator;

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

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (mAnimator != null) {
			// Cleared first: a cancelled fill must not report completion.
			ValueAnimator cancelled = mAnimator;
			mAnimator = null;
			cancelled.cancel();
		}
		if (visibility == VISIBLE && mPercentage < 100f) {
			final ValueAnimator animator = ValueAnimator.ofFloat(mPercentage, 100f);
			animator.setDuration((long) (mTimeOfRotating * (100f - mPercentage) / 100f));
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setPercentage((Float) animation.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (mAnimator == animator) {
						mAnimator = null;
						if (mOnCompleteListener != null) {
							mOnCompleteListener.onComplete();
						}
					}
				}
			});
			mAnimator = animator;
			animator.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = mPaint.getStrokeWidth() / 2;
		mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mBounds, -90, 360 * mPercentage / 100f, false, mPaint);
	}
}
