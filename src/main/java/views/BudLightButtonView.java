/*
 * Order button that adds a state machine on top of the base view: mSetState shows one set of child
 * images per ButtonStates value and schedules timed transitions on a Handler. Add and subtract
 * taps step mCurrentQuantity by mStepQuantity, clamp it to the minimum and maximum, update the
 * quantity text and report to OnButtonActionsListener; the add or subtract face then reverts to
 * SEND_BUDLIGHT after one second. A long press from the idle face enters PLACING_ORDER, which
 * moves to ITS_ON_WAY when PercentView reports completion, while lifting the finger first cancels
 * back to SEND_BUDLIGHT.
 */
package views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvemex.budlight.R;

public final class BudLightButtonView extends BudLightButtonBaseView {
	/**
	 * The int is the quantity after clamping; the boolean is true only when the step would have
	 * crossed a limit, and then the quantity passed is that limit.
	 */
	public interface OnButtonActionsListener {
		void onAdd(int quantity, boolean max);

		void onSubtract(int quantity, boolean min);

		void onLongPressStarted();

		void onLongPressFinished();

		void onLongPressStopped();
	}

	public enum ButtonStates {
		NONE, SEND_BUDLIGHT, ADD_BUDLIGHT, SUBTRACT_BUDLIGHT, SIT_TIGHT, PLACING_ORDER, ITS_ON_WAY
	};

	/**
	 * Milliseconds the add or subtract face stays up before mRunnableToDefaultState restores
	 * SEND_BUDLIGHT.
	 */
	private static final int DEFAULT_STATE_TIMEOUT = 1000;
	/**
	 * Given to PercentView as its rotation time for the PLACING_ORDER progress.
	 */
	private static final int SENDING_STATE_TIMEOUT = 3000;

	private ButtonStates mCurrentState = ButtonStates.NONE;

	/**
	 * Bound to the looper of the thread that constructs the view, so the delayed runnables run
	 * there; removeCallbacksAndMessages(null) clears every pending one.
	 */
	private Handler mHandler = new Handler();

	private OnButtonActionsListener listener;
	private OnPercentCompleted mOnPercentCompletedListener;

	private int mMinimumQuantity = 0;
	/**
	 * With the default step of 12 this maximum is reached exactly, since 7632 / 12 = 636 steps.
	 */
	private int mMaximumQuantity = 7632;

	private int mCurrentQuantity = 12;
	private int mStepQuantity = 12;

	private Runnable mRunnableToDefaultState = new Runnable() {

		@Override
		public void run() {
			mSetState(ButtonStates.SEND_BUDLIGHT);
		}
	};
	/**
	 * Acts only while still PLACING_ORDER, so a run arriving after a cancel changes nothing.
	 */
	private Runnable mRunnableToPlaceOrder = new Runnable() {

		@Override
		public void run() {
			if (mCurrentState == ButtonStates.PLACING_ORDER) {
				if (listener != null)
					listener.onLongPressFinished();

				mSetState(ButtonStates.ITS_ON_WAY);
			}
		}
	};

	/**
	 * Re-reports the current quantity with the limit flag false, as an add or a subtract depending
	 * on mLastActionAdd.
	 */
	protected void onDefaultState() {
		if (listener != null) {
			if(mLastActionAdd)
				listener.onAdd(mGetCurrentQuantity(), false);
			else
				listener.onSubtract(mGetCurrentQuantity(), false);

		}
	}

	@Override
	protected void mOnAddTapped() {
		super.mOnAddTapped();
		// The state changes even with no listener, but the quantity changes only when a listener
		// is set.
		mSetState(ButtonStates.ADD_BUDLIGHT);

		if (listener != null) {
			// Example: at 7620 with step 12 the total is 7632, equal to the maximum, so it is
			// accepted with max false; one more tap gives 7644 and reports 7632 with max true.
			int total = mCurrentQuantity + mStepQuantity;

			if (total > mMaximumQuantity) {
				listener.onAdd(mMaximumQuantity, true);
				mSetCurrentQuantity(mMaximumQuantity);
			} else {
				mLastActionAdd = true;
				mSetCurrentQuantity(total);
				listener.onAdd(mGetCurrentQuantity(), false);
			}
		}
	}
	
	/**
	 * Read by onDefaultState to choose onAdd or onSubtract; starts false and each unclamped add or
	 * subtract tap sets it to true.
	 */
	private boolean mLastActionAdd = false;

	@Override
	protected void mOnSubtractTapped() {
		super.mOnSubtractTapped();
		mSetState(ButtonStates.SUBTRACT_BUDLIGHT);

		if (listener != null) {
			// Example: at 12 with step 12 the total is 0, not below the default minimum 0, so it
			// is accepted; from 0 a tap gives -12 and reports 0 with min true.
			int total = mCurrentQuantity - mStepQuantity;

			if (total < mMinimumQuantity) {
				listener.onSubtract(mMinimumQuantity, true);
				mSetCurrentQuantity(mMinimumQuantity);
			} else {
				mLastActionAdd = true;
				mSetCurrentQuantity(total);
				listener.onSubtract(mGetCurrentQuantity(), false);
			}
		}
	}

	@Override
	protected void mOnBudButtonLongTapped() {
		super.mOnBudButtonLongTapped();
		// Within a second of a tap the state is ADD_BUDLIGHT or SUBTRACT_BUDLIGHT and the long
		// press is ignored, so an order starts only after the tap face has reverted.
		if ((mCurrentState != ButtonStates.ADD_BUDLIGHT) && (mCurrentState != ButtonStates.SUBTRACT_BUDLIGHT)) {
			// Drops the pending revert to SEND_BUDLIGHT; an add or subtract display keeps its own.
			mHandler.removeCallbacksAndMessages(null);
			mSetState(ButtonStates.PLACING_ORDER);

			if (listener != null)
				listener.onLongPressStarted();
		}
	}

	@Override
	protected void mOnBudButtonTapped() {
		super.mOnBudButtonTapped();
		// Reached through the base class on every add or subtract tap before their own mSetState
		// call, so a subtract tap passes through ADD_BUDLIGHT before switching to
		// SUBTRACT_BUDLIGHT.
		mSetState(ButtonStates.ADD_BUDLIGHT);
	}

	public void mSetState(ButtonStates newState) {
		// Repeating the current state returns here, so another add tap while already in
		// ADD_BUDLIGHT does not restart the one-second revert timer.
		if (mCurrentState == newState)
			return;

		mCurrentState = newState;

		switch (newState) {
		case ADD_BUDLIGHT:
			mSetEnabled(true);
			mLoadingCircleIv.setVisibility(View.INVISIBLE);
			mPercentView.setVisibility(View.INVISIBLE);
			mAddIv.setVisibility(View.VISIBLE);
			mSubtractIv.setVisibility(View.INVISIBLE);
			mBackgroundIv.setVisibility(View.VISIBLE);
			mConfirmedButtonIv.setVisibility(View.INVISIBLE);
			mOnItsWayIv.setVisibility(View.INVISIBLE);
			mSitTightIv.setVisibility(View.INVISIBLE);
			mQuantitySelectionLL.setVisibility(View.VISIBLE);
			mSendButtonIv.setVisibility(View.INVISIBLE);

			// Clearing first leaves a single pending revert, timed from the latest state change.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(mRunnableToDefaultState, DEFAULT_STATE_TIMEOUT);

			break;
		case SUBTRACT_BUDLIGHT: {
			mSetEnabled(true);
			mLoadingCircleIv.setVisibility(View.INVISIBLE);
			mPercentView.setVisibility(View.INVISIBLE);
			mAddIv.setVisibility(View.INVISIBLE);
			mSubtractIv.setVisibility(View.VISIBLE);
			mBackgroundIv.setVisibility(View.VISIBLE);
			mConfirmedButtonIv.setVisibility(View.INVISIBLE);
			mOnItsWayIv.setVisibility(View.INVISIBLE);
			mSitTightIv.setVisibility(View.INVISIBLE);
			mQuantitySelectionLL.setVisibility(View.VISIBLE);
			mSendButtonIv.setVisibility(View.INVISIBLE);

			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(mRunnableToDefaultState, DEFAULT_STATE_TIMEOUT);

			break;
		}
		case SEND_BUDLIGHT:
			mSetEnabled(true);
			mLoadingCircleIv.setVisibility(View.INVISIBLE);
			mPercentView.setVisibility(View.INVISIBLE);
			mAddIv.setVisibility(View.INVISIBLE);
			mSubtractIv.setVisibility(View.INVISIBLE);
			mBackgroundIv.setVisibility(View.INVISIBLE);
			mConfirmedButtonIv.setVisibility(View.INVISIBLE);
			mOnItsWayIv.setVisibility(View.INVISIBLE);
			mSitTightIv.setVisibility(View.INVISIBLE);
			mQuantitySelectionLL.setVisibility(View.INVISIBLE);
			mSendButtonIv.setVisibility(View.VISIBLE);

			break;
		case SIT_TIGHT:
			mSetEnabled(false);
			mLoadingCircleIv.setVisibility(View.INVISIBLE);
			mPercentView.setVisibility(View.INVISIBLE);
			mAddIv.setVisibility(View.INVISIBLE);
			mSubtractIv.setVisibility(View.INVISIBLE);
			mBackgroundIv.setVisibility(View.INVISIBLE);
			mConfirmedButtonIv.setVisibility(View.INVISIBLE);
			mOnItsWayIv.setVisibility(View.INVISIBLE);
			mSitTightIv.setVisibility(View.VISIBLE);
			((ImageView) mSitTightIv).setImageResource(R.drawable.sit_tight_button);
			mQuantitySelectionLL.setVisibility(View.INVISIBLE);
			mSendButtonIv.setVisibility(View.INVISIBLE);

			break;
		case PLACING_ORDER:
			mSetEnabled(true);
			mLoadingCircleIv.setVisibility(View.VISIBLE);
			// Progress is reset on each entry so a restarted order does not resume an earlier
			// partial fill.
			mPercentView.setPercentage(0f);
			mPercentView.setVisibility(View.VISIBLE);
			mAddIv.setVisibility(View.INVISIBLE);
			mSubtractIv.setVisibility(View.INVISIBLE);
			mBackgroundIv.setVisibility(View.VISIBLE);
			mConfirmedButtonIv.setVisibility(View.INVISIBLE);
			mOnItsWayIv.setVisibility(View.INVISIBLE);
			mSitTightIv.setVisibility(View.INVISIBLE);
			((ImageView) mSitTightIv).setImageResource(R.drawable.sit_tight_button);
			mQuantitySelectionLL.setVisibility(View.VISIBLE);
			mSendButtonIv.setVisibility(View.INVISIBLE);

			// Only the revert is removed; mOnBudButtonLongTapped has already cleared the queue
			// before switching here.
			mHandler.removeCallbacks(mRunnableToDefaultState);

			break;
		case ITS_ON_WAY:
			// With the flag off the overlay listeners and the release interception are inert until
			// some caller sets another state.
			mSetEnabled(false);
			mLoadingCircleIv.setVisibility(View.INVISIBLE);
			mPercentView.setVisibility(View.INVISIBLE);
			mAddIv.setVisibility(View.INVISIBLE);
			mSubtractIv.setVisibility(View.INVISIBLE);
			mBackgroundIv.setVisibility(View.VISIBLE);
			mConfirmedButtonIv.setVisibility(View.INVISIBLE);
			mOnItsWayIv.setVisibility(View.VISIBLE);
			mSitTightIv.setVisibility(View.INVISIBLE);
			((ImageView) mSitTightIv).setImageResource(R.drawable.on_its_way_button);
			mQuantitySelectionLL.setVisibility(View.INVISIBLE);
			mSendButtonIv.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		super.init();

		// Checks the state so a completion arriving after the order was cancelled is ignored.
		mOnPercentCompletedListener = new OnPercentCompleted() {

			@Override
			public void onComplete() {
				if (mCurrentState == ButtonStates.PLACING_ORDER) {
					if (listener != null)
						listener.onLongPressFinished();

					mSetState(ButtonStates.ITS_ON_WAY);
				}
			}
		};

		// This runs inside the base constructor, before this class's field initializers, so the
		// listener must be created here; a field initializer would not have run yet.
		mPercentView.mSetOnCompleteListener(mOnPercentCompletedListener);
	}

	public BudLightButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!this.isInEditMode()) {
			// mPercentView was found by init inside super(), and exists here only outside edit
			// mode.
			mPercentView.mSetTimeOfRotating(SENDING_STATE_TIMEOUT);

			// The state starts at NONE, so this call is not skipped and applies the send face.
			mSetState(ButtonStates.SEND_BUDLIGHT);
		}
	}

	public void mSetMinimumQuantity(int minimum) {
		mMinimumQuantity = minimum;
	}

	public void mSetStepQuantity(int step) {
		mStepQuantity = step;
	}

	public void mSetCurrentQuantity(int quantity) {
		mCurrentQuantity = quantity;

		mSetQuantity(quantity);
	}

	public int mGetMinimumQuantity() {
		return mMinimumQuantity;
	}

	public int mGetMaximumQuantity() {
		return mMaximumQuantity;
	}

	public int mGetCurrentQuantity() {
		return mCurrentQuantity;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled the release is never intercepted and reaches the children normally.
		if (!mFlagEnabled) {
			return super.onInterceptTouchEvent(ev);
		}

		// Lifting the finger during PLACING_ORDER cancels the order: the listener hears
		// onLongPressStopped, pending callbacks are cleared and the send face returns; returning
		// true intercepts the release, so the overlay gets a cancel instead of a click.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (mCurrentState == ButtonStates.PLACING_ORDER) {
				if (listener != null)
					listener.onLongPressStopped();

				mHandler.removeCallbacksAndMessages(null);

				mSetState(ButtonStates.SEND_BUDLIGHT);
			}else{
				return super.onInterceptTouchEvent(ev);
			}
		}else{
			return super.onInterceptTouchEvent(ev);
		}
		
		return true;
	}

	public void mSetButtonListener(OnButtonActionsListener listener) {
		this.listener = listener;
	}

	private void mSetQuantity(int number) {
		mQuantityNumberTv.setText(Integer.toString(number));
	}

	public void mSetContainerType(boolean cans) {
		if (cans) {
			// True shows CANS, false shows BOTTLES.
			mQuantityTypeTv.setText("CANS");
		} else {
			mQuantityTypeTv.setText("BOTTLES");
		}
	}

	public BudLightButtonView(Context context) {
		this(context, null);
	}
}
