/*
 * Lets the user choose a delivery point on a map and returns it to the caller as an activity
 * result. On resume, the starting position comes from a saved position, else the latest known fix,
 * else the first fix after location updates start. Each map move restarts a 250 ms timer whose
 * server lookup fills the address box. Typing fetches address suggestions. Picking one geocodes it
 * on a background thread and keeps it in lastSelectedAddress, so a later lookup at that same point
 * shows the chosen text. Confirm checks the map centre with MapApi.isDeliverableToArea and, unless
 * that fails or returns code 1, finishes with address, coordinates and type.
 */
package activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import api.LocationApi;
import api.MapApi;

import global.PopDialog;
import global.StorageGlobal;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import models.DeliverableToAreaModel;
import models.FailureModel;
import models.LocationAddressModel;
import models.StoreModel;

import utils.AnalyticsManager;

public final class DeliveryLocationActivity extends DeliveryLocationUiActivity {

    private static final String SCREEN = "Delivery Location Screen";
    /**
     * Static, so it outlives this instance; while true, address suggestions from onNewAddress are
     * not shown. A new search clears it.
     */
    public static boolean mLocationSelected = false;
    /**
     * The handler and runnable are created in onResume and set to null in onPause. While they are
     * null, map moves trigger no lookup.
     */
    Handler delayMapHandler;
    Runnable delayMapRunnable;
    /**
     * Holds the latest centre reported by mOnMapPositionChanged; the delayed lookup reads it when
     * it runs.
     */
    LocationApi.LocationModel mMapPosition;
    /**
     * Replaced on each new search and set to null when a result is picked.
     */
    MapApi.OnGetLocationAddressListener mOnGetLocationAddressListener;
    private Context mContext;
    /**
     * Once true, onNewLocation ignores further fixes; nothing in this class sets it back to false.
     */
    private boolean mLocationRetrieved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous listeners below use this for analytics, since their own this is not a
        // Context.
        this.mContext = this;

        setupScreenAnalyticsFor(this);
    }

    @Override
    protected void mOnClosePressed() {
        // No result is set, so the caller gets none of the address extras.
        finish();
    }

    // Two positions count as the same when both coordinates differ by at most 0.0000099 degrees.
    boolean checkSameLocation(double lat1, double lat2, double lon1, double lon2) {
        // The arguments are both latitudes and then both longitudes, not one point followed by the
        // other.
        boolean same = true;
        // Example: 19.4326000 and 19.4326080 differ by 0.000008, which is within tolerance; values
        // 0.00001 apart are not the same.
        if (Math.abs(lat1 - lat2) > 0.0000099) {
            same = false;
        } else if (Math.abs(lon1 - lon2) > 0.0000099) {
            same = false;
        }
        return same;
    }

    @Override
    protected void mOnConfirmPressed() {
        // The analytics labels use this captured centre, while the result extras read
        // mGetMapCenter again when the reply arrives.
        final LocationApi.LocationModel location = mGetMapCenter();
        // The loading indicator stays up until one of the two callbacks hides it.
        mShowLoading();
        String savedAddress = null;
        // The chosen suggestion's text goes with the check when there is one; otherwise null is
        // sent.
        if (lastSelectedAddress != null)
            savedAddress = lastSelectedAddress.address;

        MapApi.isDeliverableToArea(location.getLatitude(), location.getLongitude(), savedAddress, new MapApi.OnDeliverableToAreaListener() {
            @Override
            public void success(DeliverableToAreaModel model, StoreModel storeModel) {
                mHideLoading();

                // Code 1 is treated as an undetected address: a dialog shows and the screen stays
                // open with no result.
                if (model.getApiCode() == 1) {
                    PopDialog.showDialog(DeliveryLocationActivity.this, "Message", "Couldn't Detect Address");
                } else {
                    // The returned store is written to MainActivity's static field before any
                    // branch below runs.
                    MainActivity.mCurrentStoreModel = storeModel;

                    // Each branch returns the same four extras (address, longitude, latitude,
                    // type) and then finishes. A type that matches no case sets no result and
                    // leaves the screen open.
                    switch (model.getType()) {
                        case DeliverableToAreaModel.TYPE_CLOSED: {
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Confirmed Address", "Store Status Closed(" + location.getLatitude() +
                                    ", " + location.getLongitude() + ")");
                            final Intent intent = new Intent();
                            // The chosen suggestion text is used only if the map still sits on the
                            // point it geocoded to. After the user drags away, the server's
                            // address is used instead.
                            if (lastSelectedAddress != null && (checkSameLocation(lastSelectedAddress.lat, location.getLatitude(),
                                    lastSelectedAddress.lon, location.getLongitude())
                            ))
                                intent.putExtra("address", lastSelectedAddress.address);
                            else
                                intent.putExtra("address", model.getAddress());
                            intent.putExtra("longitude", mGetMapCenter().getLongitude());
                            intent.putExtra("latitude", mGetMapCenter().getLatitude());
                            intent.putExtra("type", DeliverableToAreaModel.TYPE_CLOSED);
                            // The request code constant is passed as the result code, so the
                            // caller compares against REQUEST_DELIVERY_LOCATION.
                            setResult(MainActivity.REQUEST_DELIVERY_LOCATION, intent);
                            finish();
                            break;
                        }
                        case DeliverableToAreaModel.TYPE_OUTOFBOUNDS: {
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Confirmed Address", "Store Status Out of Bounds(" + location.getLatitude() +
                                    ", " + location.getLongitude() + ")");
                            final Intent intent = new Intent();
                            if (lastSelectedAddress != null && (checkSameLocation(lastSelectedAddress.lat, location.getLatitude(),
                                    lastSelectedAddress.lon, location.getLongitude())
                            ))
                                intent.putExtra("address", lastSelectedAddress.address);
                            else
                                intent.putExtra("address", model.getAddress());
                            intent.putExtra("longitude", mGetMapCenter().getLongitude());
                            intent.putExtra("latitude", mGetMapCenter().getLatitude());
                            intent.putExtra("type", DeliverableToAreaModel.TYPE_OUTOFBOUNDS);
                            setResult(MainActivity.REQUEST_DELIVERY_LOCATION, intent);
                            finish();
                            break;
                        }
                        case DeliverableToAreaModel.TYPE_COULD_NOT_DETECT_ADDRESS: {
                            final Intent intent = new Intent();

                            // The server gave no usable address here, so a fixed message is
                            // returned as the address and the type tells the caller why.
                            intent.putExtra("address", "Couldn't Detect Address");
                            intent.putExtra("longitude", mGetMapCenter().getLongitude());
                            intent.putExtra("latitude", mGetMapCenter().getLatitude());
                            intent.putExtra("type", DeliverableToAreaModel.TYPE_COULD_NOT_DETECT_ADDRESS);
                            setResult(MainActivity.REQUEST_DELIVERY_LOCATION, intent);
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Confirmed Address", "Store Not Found(" + location.getLatitude() +
                                    ", " + location.getLongitude() + ")");
                            finish();
                            break;
                        }
                        case DeliverableToAreaModel.TYPE_OPEN: {
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Confirmed Address", "Store Status Open(" + location.getLatitude() +
                                    ", " + location.getLongitude() + ")");
                            final Intent intent = new Intent();
                            if (lastSelectedAddress != null && (checkSameLocation(lastSelectedAddress.lat, location.getLatitude(),
                                    lastSelectedAddress.lon, location.getLongitude())
                            ))
                                intent.putExtra("address", lastSelectedAddress.address);
                            else
                                intent.putExtra("address", model.getAddress());
                            intent.putExtra("longitude", mGetMapCenter().getLongitude());
                            intent.putExtra("latitude", mGetMapCenter().getLatitude());
                            intent.putExtra("type", DeliverableToAreaModel.TYPE_OPEN);
                            setResult(MainActivity.REQUEST_DELIVERY_LOCATION, intent);
                            finish();
                            break;
                        }
                    }
                }
            }

            @Override
            public void failure(FailureModel model) {
                mHideLoading();
                PopDialog.showDialog(DeliveryLocationActivity.this, "Message", model.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new handler and runnable are made on every resume. onPause clears them, so moves made
        // while paused post nothing.
        delayMapHandler = new Handler();
        delayMapRunnable = new Runnable() {
            @Override
            public void run() {
                // Reverse lookup of the settled map centre; mMapPosition is set before this runnable
                // is posted.
                MapApi.isDeliverableToArea(mMapPosition.getLatitude(), mMapPosition.getLongitude(), null, new MapApi.OnDeliverableToAreaListener() {
                    @Override
                    public void success(DeliverableToAreaModel model, StoreModel storeModel) {
                        // The box is skipped only when the reply is code 1 and the user already
                        // has text. An empty box is still filled from whatever type comes back.
                        if (model.getApiCode() != 1 || mInputAddress.getText().toString().trim().equals("")) {
                            switch (model.getType()) {
                                case DeliverableToAreaModel.TYPE_OPEN:
                                case DeliverableToAreaModel.TYPE_CLOSED:
                                case DeliverableToAreaModel.TYPE_OUTOFBOUNDS:
                                    // This flag is raised before the box is written, the same way
                                    // as in mOnResultSelected.
                                    mDoNotOpenInputText = true;
                                    if (lastSelectedAddress != null && (checkSameLocation(lastSelectedAddress.lat, mGetMapCenter().getLatitude(),
                                            lastSelectedAddress.lon, mGetMapCenter().getLongitude())
                                    )) {
                                        mInputAddress.setText(lastSelectedAddress.address);
                                    } else
                                        mInputAddress.setText(model.getAddress());
                                    break;
                                case DeliverableToAreaModel.TYPE_COULD_NOT_DETECT_ADDRESS:
                                    mDoNotOpenInputText = true;
                                    break;
                            }
                            // A selection is honoured by one lookup only. After that, later map
                            // moves show the server's address.
                            lastSelectedAddress = null;
                        }
                    }

                    @Override
                    public void failure(FailureModel model) {
                        // A failure of this background lookup still interrupts the user with a
                        // dialog.
                        PopDialog.showDialog(DeliveryLocationActivity.this, "Message", model.getMessage());
                    }
                });
            }
        };

        // -2000 marks a location that was never saved
        final float latitudeSaved = StorageGlobal.getFloatFromKey("STAG_SAVED_LATITUDE", -2000.0F);
        final float longitudeSaved = StorageGlobal.getFloatFromKey("STAG_SAVED_LONGITUDE", -2000.0F);

        // Only latitude is tested. Any value above -1000 counts as saved, and the -2000 default
        // fails the test.
        if (latitudeSaved > -1000.0F) {
            mSetCurrentLocation(latitudeSaved, longitudeSaved);
            AnalyticsManager.sendAnalyticsEvent(this, "Location", "Geolocated User", "(" + latitudeSaved + ", " + longitudeSaved + ")");
            mLocationRetrieved = true;
        } else if (LocationApi.getLatestLocation() != null) {
            mSetCurrentLocation(LocationApi.getLatestLocation().getLatitude(), LocationApi.getLatestLocation().getLongitude());
            final LocationApi.LocationModel location = LocationApi.getLatestLocation();
            AnalyticsManager.sendAnalyticsEvent(this, "Location", "Geolocated User", "(" + location.getLatitude() + ", " + location.getLongitude() + ")");
            mLocationRetrieved = true;
        } else {
            LocationApi.start();
        }

        // These callbacks are registered even when a position is already set. Fixes are then
        // ignored, but a GPS-inactive failure still opens the dialog.
        LocationApi.setLocationCallbacks(new LocationApi.OnLocationCallbacks() {
            @Override
            public void onNewLocation(LocationApi.LocationModel location) {
                if (!mLocationRetrieved) {
                    mSetCurrentLocation(location.getLatitude(), location.getLongitude());
                    AnalyticsManager.sendAnalyticsEvent(mContext, "Location", "Geolocated User", "(" + location.getLatitude() + ", " + location.getLongitude() + ")");
                    mLocationRetrieved = true;
                }
            }

            @Override
            public void onFailure(int failureReason) {
                // Every other failure reason is ignored.
                if (failureReason == FAILURE_REASON_GPS_INACTIVE) {
                    mShowNoGPSDialog();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        try {
            // A pending lookup is cancelled first so none runs after the pause.
            // mOnMapPositionChanged checks these fields for null.
            if (delayMapHandler != null && delayMapRunnable != null) {
                delayMapHandler.removeCallbacks(delayMapRunnable);
                delayMapHandler = null;
                delayMapRunnable = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
        // Updates stop and callbacks are cleared on every pause; onResume registers them again.
        LocationApi.stop();
        LocationApi.setLocationCallbacks(null);
    }

    @Override
    protected void mOnMapPositionChanged(LocationApi.LocationModel location) {
        // Each move removes the pending lookup and posts it again, so it runs 250 ms after the
        // last move. For example, moves at 0, 100 and 200 ms give one lookup at 450 ms.
        mMapPosition = location;
        if (delayMapHandler != null && delayMapRunnable != null) {
            delayMapHandler.removeCallbacks(delayMapRunnable);
            delayMapHandler.postDelayed(delayMapRunnable, 250);
        }
    }

    @Override
    protected void onNewAddress(String address) {
        // Suggestions are searched near the current map centre.
        final LocationApi.LocationModel location = mGetMapCenter();
        // A new search clears the selection flag so that its results can appear.
        mLocationSelected = false;
        mOnGetLocationAddressListener = null;
        mOnGetLocationAddressListener = new MapApi.OnGetLocationAddressListener() {
            @Override
            public void success(LocationAddressModel model) {
                // Replies that arrive after a result was picked are dropped, because the flag is
                // true by then.
                if (!mLocationSelected)
                    mShowAddressResults(model);
            }

            @Override
            public void failure(FailureModel model) {
                PopDialog.showDialog(DeliveryLocationActivity.this, "Message", model.getMessage());
            }
        };

        MapApi.getLocationAddress(location.getLatitude(), location.getLongitude(), address, mOnGetLocationAddressListener);
    }

    @Override
    protected void mOnResultSelected(final DeliverySearchResult result) {
        mDoNotOpenInputText = true;
        final String address = result.getAddress();
        // Empty suggestion text is ignored: nothing changes and no geocoding starts.
        if (TextUtils.isEmpty(address) == false) {
            // The flag is raised first so that suggestion replies still in flight are not shown.
            mLocationSelected = true;
            mInputAddress.setText(result.getAddress());
            mOnGetLocationAddressListener = null;
            mSetScreenState(ScreenState.SEARCH_INACTIVE);
            selectedAddress = address;
            // lat and lon stay unset here; they are filled only after the geocoding below.
            lastSelectedAddress = new DeliveryAddress();
            lastSelectedAddress.address = address;
            // A map-centre lookup may consume the selection before geocoding ends; it is kept here.
            final DeliveryAddress selected = lastSelectedAddress;
            // Geocoder.getFromLocationName blocks, so it runs on a low-priority background thread.
            final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            Runnable runn = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the single best match is requested. No match, or an IOException,
                        // leaves the map and coordinates as they are.
                        List<Address> addresses = geocoder.getFromLocationName(result.getAddress(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            Address addr = addresses.get(0);
                            // The result is applied on the main looper, where the map and these
                            // fields are otherwise used.
                            new Handler(DeliveryLocationActivity.this.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    selected.lat = addr.getLatitude();
                                    selected.lon = addr.getLongitude();
                                    // The snapshot is stored again so a lookup that cleared the
                                    // field in the meantime does not lose the selection. Its
                                    // coordinates now let checkSameLocation match.
                                    lastSelectedAddress = selected;
                                    // The map moves to the geocoded point, and a lookup at that
                                    // centre keeps the chosen text because the coordinates now
                                    // match.
                                    mSetCurrentLocation(addr.getLatitude(), addr.getLongitude());
                                }
                            });

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            Thread th = new Thread(runn);
            // Minimum priority keeps the geocoding from competing with the UI thread.
            th.setPriority(Thread.MIN_PRIORITY);
            th.start();
        }
    }
}
