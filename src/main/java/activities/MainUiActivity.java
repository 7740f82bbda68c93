/*
 * Main ordering screen UI layer. onCreate binds the address, summary, order-button, overlay and
 * confirmation views, wires clicks to abstract hooks a subclass implements, and starts in NORMAL.
 * mSetScreenState shows, hides and enables those views for each ScreenStates value, and flips the
 * settings button between a settings icon and an X that returns to NORMAL. The back key, the
 * cancel button and the X fall back to NORMAL. Helper setters fill the address, summary and
 * arrival texts, mShowError shows a timed HTML overlay, and mShowNoGPSDialog offers the location
 * settings.
 */
package activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

import global.BudLightApplication;
import global.PopDialog;

import views.BLButton;
import views.BudLightButtonView;
import views.OrderSummaryDialogView;
import views.OrderSummaryPlacingOrderView;

// Purpose of this class is to avoid having to look through all the code interspersed with code that
// changes how the user interacts with the UI.
abstract class MainUiActivity extends BaseActivity {
    protected BudLightButtonView mBudlightButtonView;
    protected OrderSummaryDialogView mOrderSummaryView;
    protected OrderSummaryPlacingOrderView mOrderSummaryPlacingOrderView;
    ImageView main_settings;
    private ViewGroup mDialogBackground, mConfirmingOrder, mOrderConfirmation;
    private ViewGroup mViewAddress, mViewSummary, mBackOfButtonBackground;
    protected TextView mainArrivalTimeTv;
    private TextView mAddressLabelTv, mSummaryOrderLabelTv;
    private BLButton mShareButton, mCancelButton;
    private TextView mShareTextButtonTv, mOrderConfirmationHopeTv, mMainFullscreenDialogOverlayTv, mOrderConfirmationAddressTv, mOrderConfirmationTimeTv;
    /**
     * Created with the activity, so it posts to the thread that constructed it; mShowError uses it
     * for the delayed hide of the error overlay.
     */
    private Handler mHandler = new Handler();
    protected int mCurrentDisplayedQuantity = 24;
    protected enum ScreenStates {
        /**
         * Starting value of mCurrentState; no switch case handles it, and starting here makes the
         * NORMAL request in onCreate a real change.
         */
        NONE,
        DISABLED,
        NORMAL,
        PLACE_ORDER,
        CONFIRM_ORDER,
        ORDER_CONFIRMED,
        ORDER_CANCELLED
    }

    ///////////////////
    // private
    ///////////////////
    private ScreenStates mCurrentState = ScreenStates.NONE;

    ///////////////////
    // interface
    ///////////////////
    protected ScreenStates mGetCurrentState(){
        return mCurrentState;
    }

    protected void mSetScreenState(ScreenStates state) {
        if (mCurrentState != state) { // only care about real changes or we infinite loop
            // Each real change first restores the settings icon; only CONFIRM_ORDER and
            // ORDER_CONFIRMED switch it to the X further down, so moving to any other state brings
            // the settings icon back.
            setSettingsButtonBehavior(true);

            // Stored before the switch so that in the ORDER_CANCELLED case the nested call's
            // NORMAL is the value left in mCurrentState instead of being overwritten afterwards.
            mCurrentState = state;

            switch (state) {
                // Same layout as NORMAL, except that the summary view and the order button are
                // disabled.
                case DISABLED:
                    mOrderConfirmation.setVisibility(View.GONE);
                    mOrderSummaryPlacingOrderView.setVisibility(View.GONE);
                    mViewAddress.setVisibility(View.VISIBLE);
                    mViewSummary.setVisibility(View.VISIBLE);
                    mViewSummary.setEnabled(false);
                    mBudlightButtonView.mSetState(BudLightButtonView.ButtonStates.SEND_BUDLIGHT);
                    mBudlightButtonView.setVisibility(View.VISIBLE);
                    mBudlightButtonView.mSetEnabled(false);
                    mDialogBackground.setVisibility(View.GONE);
                    mMainFullscreenDialogOverlayTv.setVisibility(View.GONE);
                    mConfirmingOrder.setVisibility(View.GONE);
                    mBackOfButtonBackground.setVisibility(View.GONE);
                    break;
                case NORMAL:
                    mOrderConfirmation.setVisibility(View.GONE);
                    mViewSummary.setEnabled(true);
                    mOrderSummaryPlacingOrderView.setVisibility(View.GONE);
                    mViewAddress.setVisibility(View.VISIBLE);
                    mViewSummary.setVisibility(View.VISIBLE);
                    mBudlightButtonView.mSetState(BudLightButtonView.ButtonStates.SEND_BUDLIGHT);
                    mBudlightButtonView.setVisibility(View.VISIBLE);
                    mBudlightButtonView.mSetEnabled(true);
                    mDialogBackground.setVisibility(View.GONE);
                    mMainFullscreenDialogOverlayTv.setVisibility(View.GONE);
                    mConfirmingOrder.setVisibility(View.GONE);
                    mBackOfButtonBackground.setVisibility(View.GONE);
                    break;
                // Shows the placing-order summary and the overlay behind the button; the button
                // keeps whatever ButtonStates it already had, as mSetState is not called here.
                case PLACE_ORDER:
                    mViewSummary.setEnabled(true);
                    mOrderConfirmation.setVisibility(View.GONE);
                    mOrderSummaryPlacingOrderView.setVisibility(View.VISIBLE);
                    mViewAddress.setVisibility(View.VISIBLE);
                    mViewSummary.setVisibility(View.VISIBLE);
                    mBudlightButtonView.setVisibility(View.VISIBLE);
                    mBudlightButtonView.mSetEnabled(true);
                    mDialogBackground.setVisibility(View.GONE);
                    mMainFullscreenDialogOverlayTv.setVisibility(View.GONE);
                    mConfirmingOrder.setVisibility(View.GONE);
                    mBackOfButtonBackground.setVisibility(View.VISIBLE);
                    break;
                // Address and summary become INVISIBLE rather than GONE, so they keep their space
                // while the confirming view shows; the button is disabled and the settings button
                // becomes the X.
                case CONFIRM_ORDER:
                    mViewSummary.setEnabled(true);
                    mOrderConfirmation.setVisibility(View.GONE);
                    mOrderSummaryPlacingOrderView.setVisibility(View.GONE);
                    mViewAddress.setVisibility(View.INVISIBLE);
                    mViewSummary.setVisibility(View.INVISIBLE);
                    mBudlightButtonView.setVisibility(View.VISIBLE);
                    mBudlightButtonView.mSetEnabled(false);
                    mDialogBackground.setVisibility(View.GONE);
                    mMainFullscreenDialogOverlayTv.setVisibility(View.GONE);
                    mConfirmingOrder.setVisibility(View.VISIBLE);
                    mBackOfButtonBackground.setVisibility(View.VISIBLE);
                    setSettingsButtonBehavior(false);
                    break;
                // Switches the button to ITS_ON_WAY and disables it, shows the confirmation view,
                // and turns the settings button into the X.
                case ORDER_CONFIRMED:
                    mViewSummary.setEnabled(true);
                    mOrderConfirmation.setVisibility(View.VISIBLE);
                    mOrderSummaryPlacingOrderView.setVisibility(View.GONE);
                    mViewAddress.setVisibility(View.INVISIBLE);
                    mViewSummary.setVisibility(View.INVISIBLE);
                    mBudlightButtonView.mSetState(BudLightButtonView.ButtonStates.ITS_ON_WAY);
                    mBudlightButtonView.setVisibility(View.VISIBLE);
                    mBudlightButtonView.mSetEnabled(false);
                    mDialogBackground.setVisibility(View.GONE);
                    mMainFullscreenDialogOverlayTv.setVisibility(View.GONE);
                    mConfirmingOrder.setVisibility(View.GONE);
                    mBackOfButtonBackground.setVisibility(View.VISIBLE);
                    setSettingsButtonBehavior(false);
                    break;
                // Not a resting state: after storing it the method calls itself with NORMAL, which
                // differs and so passes the guard, leaving the screen in NORMAL.
                case ORDER_CANCELLED:
                    mSetScreenState(ScreenStates.NORMAL);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes a confirmed order or an open summary dialog by going to NORMAL and hiding
        // the summary and the dimmed background.
        if (mCurrentState == ScreenStates.ORDER_CONFIRMED || mOrderSummaryView.getVisibility() == View.VISIBLE) {
            mSetScreenState(ScreenStates.NORMAL);
            mOrderSummaryView.setVisibility(View.GONE);
            mDialogBackground.setVisibility(View.GONE);
        } else if (mGetCurrentState() == ScreenStates.CONFIRM_ORDER || mOrderConfirmation.getVisibility() == View.VISIBLE) {
            // Reached for CONFIRM_ORDER or a visible confirmation view; it also returns to NORMAL
            // but hides the confirmation view instead of the summary.
            mSetScreenState(ScreenStates.NORMAL);
            mOrderConfirmation.setVisibility(View.GONE);
            mDialogBackground.setVisibility(View.GONE);
        } else {
            // Only when none of these overlays is open does back get the default handling.
            super.onBackPressed();
        }
    }

    ///////////////////
    // override
    ///////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BudLightApplication.printKeyHash(this);

        // Bound before any mSetScreenState call, since every real state change calls
        // setSettingsButtonBehavior on this view.
        main_settings = (ImageView) findViewById(R.id.main_settings);
        setSettingsButtonBehavior(true);

        mMainFullscreenDialogOverlayTv = (TextView) findViewById(R.id.mainFullscreenDialogOverlayTv);
        mBackOfButtonBackground = (ViewGroup) findViewById(R.id.mainFullscreenBackOfButtonOverlayRl);
        mConfirmingOrder = (ViewGroup) findViewById(R.id.mainConfirmOrderView);
        mOrderConfirmation = (ViewGroup) findViewById(R.id.mainOrderConfirmationView);
        mDialogBackground = (ViewGroup) findViewById(R.id.mainFullscreenDialogOverlayRl);
        mOrderSummaryView = (OrderSummaryDialogView) findViewById(R.id.orderSummaryDialogView1);
        mOrderSummaryPlacingOrderView = (OrderSummaryPlacingOrderView) findViewById(R.id.orderSummaryPlacingOrderDialogView1);
        mViewAddress = (ViewGroup) findViewById(R.id.mainViewAddress);
        mViewSummary = (ViewGroup) findViewById(R.id.mainViewSummary);
        mAddressLabelTv = (TextView) findViewById(R.id.addressViewTv);
        mSummaryOrderLabelTv = (TextView) findViewById(R.id.summaryOrderLabelTv);
        mBudlightButtonView = (BudLightButtonView) findViewById(R.id.budLightButtonView1);
        mOrderConfirmationHopeTv = (TextView) findViewById(R.id.orderConfirmedHopeText);

        mViewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnAddressPressed();
            }
        });
        mViewSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the subclass react first, then shows the summary dialog over the dimmed
                // background; the dialog's close listener below hides the background again.
                onOrderSummaryPressed();
                mOrderSummaryView.setVisibility(View.VISIBLE);
                mDialogBackground.setVisibility(View.VISIBLE);
            }
        });
        mOrderSummaryView.mSetListener(new OrderSummaryDialogView.OnCloseListener() {
            @Override
            public void onClose() {
                mDialogBackground.setVisibility(View.GONE);
            }
        });
        mShareTextButtonTv = (TextView) findViewById(R.id.orderConfirmedShareButton);
        mShareTextButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareOrder();
            }
        });
        // This share button and the confirmation's share text both route to onShareOrder.
        mShareButton = (BLButton) findViewById(R.id.confirmOrderShareButton);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareOrder();
            }
        });
        mCancelButton = (BLButton) findViewById(R.id.confirmOrderCancelButton);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetScreenState(ScreenStates.NORMAL);
                // mSetScreenState never touches mOrderSummaryView, so the summary dialog has to be
                // hidden here explicitly.
                mOrderSummaryView.setVisibility(View.GONE);
                mDialogBackground.setVisibility(View.GONE);
            }
        });
        mOrderConfirmationAddressTv = (TextView) findViewById(R.id.orderConfirmedDriverAtAddressTv);
        mOrderConfirmationTimeTv = (TextView) findViewById(R.id.orderConfirmedDriverAtTimeTv);

        // Goes from NONE to NORMAL, so the full NORMAL layout runs; every view it touches is bound
        // above.
        mSetScreenState(ScreenStates.NORMAL);

        // The br tag splits the message over two lines once Html.fromHtml parses it.
        mOrderConfirmationHopeTv.setText(Html.fromHtml("HOPE YOU'RE UP FOR<br/>WHATEVER HAPPENS NEXT."));
        mainArrivalTimeTv = (TextView) findViewById(R.id.mainArrivalTimeTv);
    }

    /**
     * Switches the settings button between two uses:
     * Settings icon: opens the settings.
     * X icon (while confirming or after confirming an order): goes back to the main screen.
     *
     * @param toggleToSettings true for the settings icon, false for the X icon
     */
    private void setSettingsButtonBehavior(boolean toggleToSettings) {
        if (!toggleToSettings) {
            // X mode: a tap returns to NORMAL, which through mSetScreenState also restores the
            // settings icon.
            main_settings.setImageResource(R.drawable.x_icon);
            main_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSetScreenState(ScreenStates.NORMAL);
                }
            });
        } else {
            main_settings.setImageResource(R.drawable.settings_icon);
            main_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnSettingsPressed();
                }
            });
        }
    }

    /**
     * Shows the message, parsed as HTML, over the dimmed background and hides both after 2200 ms;
     * a second call within that time drops the first hide, so the new message gets its own full
     * 2200 ms.
     */
    protected void mShowError(final String message) {
        mHandler.removeCallbacksAndMessages(null); // drop any pending hide of a previous error
        mDialogBackground.setVisibility(View.VISIBLE);
        mMainFullscreenDialogOverlayTv.setText(Html.fromHtml(message));
        mMainFullscreenDialogOverlayTv.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mDialogBackground != null)
                    mDialogBackground.setVisibility(View.GONE);
                if(mMainFullscreenDialogOverlayTv != null)
                    mMainFullscreenDialogOverlayTv.setVisibility(View.GONE);
            }
        }, 2200);
    }

    protected void mSetAddress(String address) {
        if (mAddressLabelTv != null) {
            // Strips leading whitespace, then drops one leading comma; e.g. ",Main St" becomes
            // "Main St", while ",,Main St" keeps one comma.
            address = address.replaceAll("^\\s+", "");
            if (address.trim().startsWith(",")) { // remove leading comma
                address = address.trim().substring(1);
            }
            mAddressLabelTv.setText(address);
            // The cleaned address also fills the confirmation text, e.g. "Our driver will be at
            // Main St".
            mOrderConfirmationAddressTv.setText("Our driver will be at " + address);
        }
    }

    protected void mSetOrderSummary(String summary) {
        mSummaryOrderLabelTv.setText(summary);
    }

    protected void mSetArrivalTime(int minutes) {
        // E.g. 15 gives "in approximately 15 minutes."; mSetOrderArrivalMessage writes the same
        // view, so whichever is called last is shown.
        mOrderConfirmationTimeTv.setText("in approximately " + minutes + " minutes.");
    }

    protected void mSetOrderArrivalMessage(String message) {
        mOrderConfirmationTimeTv.setText(message);
    }

    protected void mShowNoGPSDialog() {
        // The first listener opens the system location-source settings screen; the second only
        // cancels the dialog.
        PopDialog.showDialog(this, getResources().getString(R.string.message_turn_gps_on), getResources().getString(R.string.message_turn_gps_on_ok_button), getResources().getString(R.string.message_turn_gps_on_cancel_button),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // User agreed. Launch Settings so that they can turn on GPS.
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));


                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();


                    }
                });
    }
    ///////////////////
    // methods children must implement
    ///////////////////
    protected abstract void onOrderSummaryPressed();

    /**
     * Called by the settings button's listener while it is in settings-icon mode.
     */
    protected abstract void mOnSettingsPressed();

    /**
     * Called when the address view is tapped.
     */
    protected abstract void mOnAddressPressed();

    protected abstract void onCancelOrder();

    /**
     * Called from both the confirming-order share button and the confirmation's share text.
     */
    protected abstract void onShareOrder();

    protected abstract void mOnMockOrderConfirmed();

}
