/*
 * Abstract compound view that inflates the button layout into itself, finds its child views, and
 * routes touches on the add and subtract overlays to overridable hooks. A tap calls mOnAddTapped
 * or mOnSubtractTapped, which both fall through to mOnBudButtonTapped by default; a long press on
 * either overlay calls mOnBudButtonLongTapped. Each listener checks mFlagEnabled first, and
 * subclasses toggle it through mSetEnabled. The constructor obtains the inflater before init runs
 * and skips init in the layout editor, so all child fields stay null there.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvemex.budlight.R;

abstract class BudLightButtonBaseView extends RelativeLayout {
	/**
	 * When false the overlay listeners do nothing, though the overlays stay clickable and still
	 * receive touches.
	 */
	protected boolean mFlagEnabled = true;

	public interface OnPercentCompleted {
		void onComplete();
	}

	protected LayoutInflater mInflater;
	protected PercentView mPercentView;

	protected TextView mQuantityNumberTv;
	protected TextView mQuantityTypeTv;
	protected View mLoadingCircleIv;
	protected View mSubtractIv;
	protected ViewGroup mSubtractOverlayRl;
	protected View mAddIv;
	protected ViewGroup mAddOverlayRl;
	protected View mBackgroundIv;
	protected ViewGroup mQuantitySelectionLL;
	protected View mSendButtonIv;
	protected View mConfirmedButtonIv;
	protected View mOnItsWayIv;
	protected View mSitTightIv;


	public void mSetEnabled(boolean enabled) {
		mFlagEnabled = enabled;
	}

	protected abstract void onDefaultState();

	/**
	 * Needs mInflater, so it is called from the constructor right after the inflater lookup; an
	 * override must call super first because every child field is assigned here.
	 */
	protected void init() {
		mInflater.inflate(R.layout.view_budlight_button, this, true);

		setClickable(true);

		mPercentView = (PercentView) findViewById(R.id.percentView1);
		mLoadingCircleIv = findViewById(R.id.budbutton_loading_circle);
		mSubtractIv = findViewById(R.id.budbutton_subtractbutton);
		mSubtractOverlayRl = (ViewGroup) findViewById(R.id.budbutton_subtract_overlay_rl);
		mSubtractOverlayRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFlagEnabled)
					mOnSubtractTapped();
			}
		});
		mSubtractOverlayRl.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mFlagEnabled)
					mOnBudButtonLongTapped();

				// Returning false leaves the long press unconsumed, so the framework still
				// delivers a click on release unless the touch is cancelled.
				return false;
			}
		});
		mAddIv = findViewById(R.id.budbutton_addbutton);
		mAddOverlayRl = (ViewGroup) findViewById(R.id.budbutton_add_overlay_rl);
		mAddOverlayRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFlagEnabled)
					mOnAddTapped();
			}
		});
		mAddOverlayRl.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mFlagEnabled)
					mOnBudButtonLongTapped();

				return false;
			}
		});
		mBackgroundIv = findViewById(R.id.budbutton_bg);
		mSendButtonIv = findViewById(R.id.budbutton_send_button);
		mConfirmedButtonIv = findViewById(R.id.budbutton_confirmed);
		mOnItsWayIv = findViewById(R.id.budbutton_on_its_way_button);
		mSitTightIv = findViewById(R.id.budbutton_sit_tight_button);

		mQuantitySelectionLL = (ViewGroup) findViewById(R.id.budbutton_quantity_ll);
		mQuantityNumberTv = (TextView) findViewById(R.id.budbutton_quantity_tv);
		mQuantityTypeTv = (TextView) findViewById(R.id.budbutton_bottlecans_tv);
	}

	public BudLightButtonBaseView(Context context) {
		// Delegates with null attributes so both constructors share the inflater lookup and the
		// edit-mode check.
		this(context, null);
	}

	protected void mOnAddTapped() {
		mOnBudButtonTapped();
	}

	protected void mOnSubtractTapped() {
		mOnBudButtonTapped();
	}

	protected void mOnBudButtonTapped() {

	}

	protected void mOnBudButtonLongTapped() {

	}

	public BudLightButtonBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// isInEditMode is true in the layout preview, where init is skipped.
		if (!this.isInEditMode()) {
			init();
		}
	}

}
