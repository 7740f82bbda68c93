/*
 * Main ordering screen built on MainUiActivity's screen states. On create it restores the saved
 * quantity and address and, when the static store is missing, asks MapApi whether the saved point
 * is deliverable; mApplyDeliverableType then enables or disables the screen. Every quantity change
 * is raised to the store minimum, saved, priced locally and clears the order hash. A long press
 * requests the server cost, which brings the hash, and finishing the press places the order.
 * mOrderPending and the mSetScreenState override turn a move from CONFIRM_ORDER back to NORMAL
 * into a cancellation, and make late server answers for a cancelled order do nothing.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galvemex.budlight.R;

import java.util.Locale;

import api.BaseApi;
import api.LocationApi;
import api.MapApi;
import api.PurchaseApi;
import api.UserApi;
import global.StorageGlobal;
import models.DeliverableToAreaModel;
import models.ExpandedItemizedCostModel;
import models.FailureModel;
import models.StoreModel;
import views.BudLightButtonView;
import views.OrderSummaryDialogView;

/**
 * The main screen: the delivery address, the quantity on the big button, the order summary, and
 * holding the button to place the order.
 */
public class MainActivity extends MainUiActivity {
    /** The store that delivers to the chosen address, set by DeliveryLocationActivity. */
    static StoreModel mCurrentStoreModel;

    /**
     * Request codes for the settings and address screens; the address screen is also expected to
     * answer with 100 as its result code.
     */
    static final int REQUEST_DELIVERY_LOCATION = 100;
    static final int REQUEST_SETTINGS = 111;
    /**
     * Keys under which StorageGlobal keeps the quantity, address, coordinates and promo code
     * across launches.
     */
    private static final String STAG_SAVED_QUANTITY = "STAG_SAVED_QUANTITY";
    private static final String STAG_SAVED_ADDRESS = "STAG_SAVED_ADDRESS";
    private static final String STAG_SAVED_LATITUDE = "STAG_SAVED_LATITUDE";
    private static final String STAG_SAVED_LONGITUDE = "STAG_SAVED_LONGITUDE";
    private static final String STAG_SAVED_PROMOCODE = "STAG_SAVED_PROMOCODE";

    /** The pending order of the latest cost, placed by a completed long press. */
    private String mOrderHash;
    /** True from the completed long press until the order is confirmed, refused or cancelled. */
    private boolean mOrderPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is given a step of 12 before the saved quantity is applied.
        mBudlightButtonView.mSetStepQuantity(12);
        mBudlightButtonView.mSetButtonListener(mButtonListener);
        int savedQuantity = StorageGlobal.getIntFromKey(STAG_SAVED_QUANTITY);
        // -1 means no saved quantity: the screen's default is used.
        mBudlightButtonView.mSetCurrentQuantity(savedQuantity == -1 ? mCurrentDisplayedQuantity : savedQuantity);
        findViewById(R.id.main_promo_code_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PromotionsActivity.class));
            }
        });

        String address = StorageGlobal.getStringFromKey(STAG_SAVED_ADDRESS);
        if (address == null) {
            // With no saved address the screen stays disabled until an address comes back from
            // DeliveryLocationActivity.
            mSetScreenState(ScreenStates.DISABLED);
        } else {
            mSetAddress(address);
            if (mCurrentStoreModel == null) {
                // After a restart the store is asked for again at the saved point.
                mSetScreenState(ScreenStates.DISABLED);
                // -2000 is the default when no coordinate was saved; it lies outside any real
                // latitude or longitude.
                MapApi.isDeliverableToArea(StorageGlobal.getFloatFromKey(STAG_SAVED_LATITUDE, -2000),
                        StorageGlobal.getFloatFromKey(STAG_SAVED_LONGITUDE, -2000), address, new MapApi.OnDeliverableToAreaListener() {
                            @Override
                            public void success(DeliverableToAreaModel deliverable, StoreModel store) {
                                // Static, so the store outlives a recreation of this activity
                                // while the process lives.
                                mCurrentStoreModel = store;
                                mApplyDeliverableType(deliverable.getType());
                            }

                            @Override
                            public void failure(FailureModel error) {
                                mShowError(error.getMessage());
                            }
                        });
            }
        }

        // New fixes are ignored here, and only a GPS-inactive failure gets a dialog. The delivery
        // point falls back to LocationApi.getLatestLocation later.
        LocationApi.setLocationCallbacks(new LocationApi.OnLocationCallbacks() {
            @Override
            public void onNewLocation(LocationApi.LocationModel location) {
            }

            @Override
            public void onFailure(int reason) {
                if (reason == FAILURE_REASON_GPS_INACTIVE) {
                    mShowNoGPSDialog();
                }
            }
        });
        LocationApi.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have switched between cans and bottles.
        mBudlightButtonView.mSetContainerType(UserApi.getUser().isCans());
        mUpdateQuantity(mBudlightButtonView.mGetCurrentQuantity());
    }

    @Override
    protected void onDestroy() {
        // The callbacks are cleared before stopping, so no late location answer reaches a
        // destroyed screen.
        LocationApi.setLocationCallbacks(null);
        LocationApi.stop();
        super.onDestroy();
    }

    private final BudLightButtonView.OnButtonActionsListener mButtonListener = new BudLightButtonView.OnButtonActionsListener() {
        @Override
        public void onAdd(int quantity, boolean max) {
            mUpdateQuantity(quantity);
        }

        @Override
        public void onSubtract(int quantity, boolean min) {
            mUpdateQuantity(quantity);
        }

        @Override
        public void onLongPressStarted() {
            // The cost is requested as soon as the press starts, so the hash is normally back
            // before the press completes; when it is not, mPlaceOrder shows a pricing error.
            mSetScreenState(ScreenStates.PLACE_ORDER);
            mRequestCost();
        }

        @Override
        public void onLongPressStopped() {
            mSetScreenState(ScreenStates.NORMAL);
        }

        @Override
        public void onLongPressFinished() {
            if (BaseApi.MOCK) {
                mOnMockOrderConfirmed();
            } else {
                mPlaceOrder();
            }
        }
    };

    /** Keeps the quantity at or above the store's minimum, saves it and shows its price. */
    private void mUpdateQuantity(int quantity) {
        // Example: a store minimum of 24 and a requested 12 give 24, which is put on the button,
        // saved and priced. With no store yet, no minimum is applied.
        boolean cans = UserApi.getUser().isCans();
        if (mCurrentStoreModel != null) {
            int minimum = StoreModel.StorePricingModel.getMinimumQuantityForStore(mCurrentStoreModel, cans);
            mBudlightButtonView.mSetMinimumQuantity(minimum);
            if (quantity < minimum) {
                quantity = minimum;
                mBudlightButtonView.mSetCurrentQuantity(quantity);
            }
        }
        StorageGlobal.setInt(STAG_SAVED_QUANTITY, quantity);
        // The hash belonged to the previous quantity, so any change needs a new cost request
        // before an order can be placed.
        mOrderHash = null;
        // A local estimate for the summary line; the server total from mRequestCost later replaces
        // it.
        StoreModel.StorePricingModel pricing = StoreModel.StorePricingModel.calculate(mCurrentStoreModel, quantity, cans);
        mSetOrderSummary(quantity + " " + mContainerName(cans) + "  " + mFormatPrice(pricing.getTotal()));
    }

    private String mContainerName(boolean cans) {
        return cans ? "CANS" : "BOTTLES";
    }

    private String mFormatPrice(double dollars) {
        // Locale.US fixes the decimal point: 19.6 gives "$19.60" whatever the device language.
        return String.format(Locale.US, "$%.2f", dollars);
    }

    /** The delivery point: the saved address's coordinates, else the latest fix. */
    private LocationApi.LocationModel mGetDeliveryLocation() {
        float latitude = StorageGlobal.getFloatFromKey(STAG_SAVED_LATITUDE, -2000);
        // Real latitudes lie between -90 and 90, so any value above -1000 was saved, and the -2000
        // default means none was.
        if (latitude > -1000) {
            return new LocationApi.LocationModel().setLatitude(latitude)
                    .setLongitude(StorageGlobal.getFloatFromKey(STAG_SAVED_LONGITUDE, -2000));
        }
        return LocationApi.getLatestLocation();
    }

    /**
     * Asks the server for the itemized cost of the shown quantity with the saved promo code and
     * address, fills the summary views and keeps the order hash.
     */
    private void mRequestCost() {
        LocationApi.LocationModel location = mGetDeliveryLocation();
        // Without any location no request is made and the hash keeps its value, which is null
        // after any quantity change.
        if (location == null) {
            return;
        }
        final int quantity = mBudlightButtonView.mGetCurrentQuantity();
        PurchaseApi.getExpandedItemizedCost(location, quantity, StorageGlobal.getStringFromKey(STAG_SAVED_PROMOCODE),
                StorageGlobal.getStringFromKey(STAG_SAVED_ADDRESS), new PurchaseApi.OnExpandedItemizedCostResponse() {
                    @Override
                    public void success(ExpandedItemizedCostModel cost) {
                        mOrderHash = cost.getOrderhash();
                        boolean cans = UserApi.getUser().isCans();
                        // The containers' price is what is left of the total: 30.00 minus 5.00
                        // delivery, 2.40 tax and 3.00 tip gives 19.60.
                        double containers = cost.getTotal() - cost.getDeliveryfee() - cost.getTax() - cost.getTip();
                        // The plain summary and the summary shown while placing get the same
                        // figures.
                        for (OrderSummaryDialogView view : new OrderSummaryDialogView[]{mOrderSummaryView, mOrderSummaryPlacingOrderView}) {
                            view.mSetOrderTitle("TOTAL " + mFormatPrice(cost.getTotal()));
                            view.mBottlesNumberLabel(cost.getQuantity() + " " + mContainerName(cans));
                            view.mBottlesPriceLabel(mFormatPrice(containers));
                            view.mDeliveryLabel("Delivery");
                            view.mDeliveryPriceLabel(mFormatPrice(cost.getDeliveryfee()));
                            view.mTaxLabel("Tax");
                            view.mTaxPriceLabel(mFormatPrice(cost.getTax()));
                            view.mTipPriceLabel(mFormatPrice(cost.getTip()));
                        }
                        mOrderSummaryPlacingOrderView.mSetDeliveryAddress(cost.getDeliveryaddress());
                        mSetOrderSummary(quantity + " " + mContainerName(cans) + "  " + mFormatPrice(cost.getTotal()));
                    }

                    @Override
                    public void failure(FailureModel error) {
                        // Cleared so that a completed press finds no hash and shows the pricing
                        // error instead of placing an older order.
                        mOrderHash = null;
                        mShowError(error.getMessage());
                    }
                });
    }

    private void mPlaceOrder() {
        if (mOrderHash == null) {
            // Posted: the button turns to ITS_ON_WAY after this listener returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mSetScreenState(ScreenStates.NORMAL);
                    mShowError("The order could not be priced. Please try again.");
                }
            });
            return;
        }
        // Set before the state change so that the mSetScreenState override can later tell a user's
        // cancel from a server answer.
        mOrderPending = true;
        mSetScreenState(ScreenStates.CONFIRM_ORDER);
        PurchaseApi.placeOrder(mOrderHash, new PurchaseApi.OnPlaceOrderResponse() {
            @Override
            public void success(String message) {
                // An order cancelled meanwhile stays cancelled.
                if (mOrderPending) {
                    // Cleared before the state changes, so the override does not read this as a
                    // cancel.
                    mOrderPending = false;
                    mSetOrderArrivalMessage(message);
                    mSetScreenState(ScreenStates.ORDER_CONFIRMED);
                }
            }

            @Override
            public void failure(FailureModel error) {
                if (mOrderPending) {
                    // Cleared before returning to NORMAL; otherwise the override would send a
                    // cancel for an order that failed.
                    mOrderPending = false;
                    mSetScreenState(ScreenStates.NORMAL);
                    mShowError(error.getMessage());
                }
            }
        });
    }

    /** Leaving CONFIRM_ORDER for the main screen (cancel button, X or back) cancels the order. */
    @Override
    protected void mSetScreenState(ScreenStates state) {
        // Worked out before super runs, because super changes the current state that this test
        // reads.
        boolean cancelling = mOrderPending && state == ScreenStates.NORMAL && mGetCurrentState() == ScreenStates.CONFIRM_ORDER;
        super.mSetScreenState(state);
        if (cancelling) {
            // Cleared first, so a placeOrder answer that arrives after the cancel is ignored.
            mOrderPending = false;
            onCancelOrder();
        }
    }

    @Override
    protected void onCancelOrder() {
        // The hash is passed now and cleared right after the call starts, so the cancelled order
        // cannot be placed again. A successful cancel shows ORDER_CANCELLED; a failed one only
        // shows an error.
        PurchaseApi.cancelOrder(mOrderHash, new PurchaseApi.OnCancelOrderResponse() {
            @Override
            public void success(String message) {
                mSetScreenState(ScreenStates.ORDER_CANCELLED);
            }

            @Override
            public void failure(FailureModel error) {
                mShowError(error.getMessage());
            }
        });
        mOrderHash = null;
    }

    @Override
    protected void mOnMockOrderConfirmed() {
        if (mCurrentStoreModel != null) {
            // A mock order shows the store's travel time as the arrival time; without a store only
            // the state changes.
            mSetArrivalTime(mCurrentStoreModel.getStoreTravelTime());
        }
        mSetScreenState(ScreenStates.ORDER_CONFIRMED);
    }

    @Override
    protected void onOrderSummaryPressed() {
        // Tapping the summary fetches the server cost again and, with it, a new order hash.
        mRequestCost();
    }

    @Override
    protected void mOnSettingsPressed() {
        startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
    }

    @Override
    protected void mOnAddressPressed() {
        startActivityForResult(new Intent(this, DeliveryLocationActivity.class), REQUEST_DELIVERY_LOCATION);
    }

    @Override
    protected void onShareOrder() {
        startActivity(new Intent(this, ShareActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUEST_SETTINGS) {
            // Signed out: the splash is shown instead.
            finish();
        } else if (requestCode == REQUEST_DELIVERY_LOCATION && resultCode == REQUEST_DELIVERY_LOCATION && data != null) {
            // Missing coordinates are stored as -2000, which mGetDeliveryLocation reads as no
            // saved point, and a missing type counts as an address that could not be detected.
            String address = data.getStringExtra("address");
            StorageGlobal.setString(STAG_SAVED_ADDRESS, address);
            StorageGlobal.setFloat(STAG_SAVED_LATITUDE, (float) data.getDoubleExtra("latitude", -2000));
            StorageGlobal.setFloat(STAG_SAVED_LONGITUDE, (float) data.getDoubleExtra("longitude", -2000));
            mSetAddress(address);
            mApplyDeliverableType(data.getIntExtra("type", DeliverableToAreaModel.TYPE_COULD_NOT_DETECT_ADDRESS));
        }
    }

    /** Only an open store makes the button usable; the other outcomes are told on the screen. */
    private void mApplyDeliverableType(int type) {
        switch (type) {
            case DeliverableToAreaModel.TYPE_OPEN:
                mSetScreenState(ScreenStates.NORMAL);
                break;
            case DeliverableToAreaModel.TYPE_CLOSED:
                mSetScreenState(ScreenStates.DISABLED);
                mShowError("The store is closed right now.");
                break;
            case DeliverableToAreaModel.TYPE_OUTOFBOUNDS:
                mSetScreenState(ScreenStates.DISABLED);
                mShowError("We don't deliver to this area yet.");
                break;
            default:
                mSetScreenState(ScreenStates.DISABLED);
                mShowError("Couldn't detect the address.");
                break;
        }
        // Applies the quantity again so that the new store's minimum takes effect and the summary
        // is priced again.
        mUpdateQuantity(mBudlightButtonView.mGetCurrentQuantity());
    }
}
