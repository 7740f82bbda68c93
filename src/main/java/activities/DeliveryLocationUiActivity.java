/*
 * Provides the map-and-search screen for picking a delivery location, and leaves the decisions to
 * a subclass through abstract callbacks. onCreate binds the views, restores a stored address into
 * the input and wires the click handlers; onResume builds the handler and runnable that debounce
 * typing, and onPause drops them. A TextWatcher stores the typed text, and each edit reposts the
 * runnable 250 ms out, so onNewAddress gets the text once typing pauses. The subclass answers by
 * passing results to mShowAddressResults, and taps on those rows go to mOnResultSelected.
 * mSetScreenState toggles the expanded search look, and camera moves reach the subclass through
 * mOnMapPositionChanged.
 */
package activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.LocationApi;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.galvemex.budlight.R;

import global.PopDialog;
import global.StorageGlobal;

import java.util.List;

import maptest.MapStateListener;
import maptest.TouchableMapFragment;

import models.LocationAddressModel;

/**
 * Abstract class that encapsulates all of the behavior and user interface of the DeliveryLocationActivity
 */
abstract class DeliveryLocationUiActivity extends BaseActivity
{

    /**
     * Map taken from the fragment with id map. It stays null until setUpMapIfNeeded obtains a
     * non-null map, and it is only fetched while null, so later calls to that method do nothing
     * once it is set.
     */
    private GoogleMap mMap;

    /**
     * Shade shown over the map only while the search is active.
     */
    private View mDeliveryShade;
    private ViewGroup mDeliverySearchHolderRl;
    /**
     * Container for the three result rows; it is hidden both by mShowAddressResults(null) and by
     * the inactive state.
     */
    private ViewGroup mDeliverySearchResults;
    private ViewGroup mDeliverySearchBackground;
    /**
     * Extra views paired with result rows 1 to 3, shown or hidden in step with their rows by
     * mShowAddressResults.
     */
    private View mDeliveryResultView1;
    private View mDeliveryResultView2;
    private View mDeliveryResultView3;
    /**
     * Clickable result rows. Each row carries its DeliverySearchResult as its view tag, which the
     * shared click listener reads back.
     */
    private ViewGroup mDeliverySearchResult1;
    private ViewGroup mDeliverySearchResult2;
    private ViewGroup mDeliverySearchResult3;

    /**
     * Title and subtitle for each row; for a found result both get the same address text.
     */
    private TextView mDeliveryResultTitleTextView1;
    private TextView mDeliveryResultSubTitleTextView1;
    private TextView mDeliveryResultTitleTextView2;
    private TextView mDeliveryResultSubTitleTextView2;
    private TextView mDeliveryResultTitleTextView3;
    private TextView mDeliveryResultSubTitleTextView3;

    /**
     * Address search field, protected so the subclass can read or set its text.
     */
    protected EditText mInputAddress;

    /**
     * Spacing views hidden while search is active and shown again when it is inactive.
     */
    private View mTopSpaceView;
    private View mLeftSpaceView;
    private View mRightSpaceView;
    private ViewGroup mCloseSearchButton;

    /**
     * Handler and runnable for the debounced search. They are created in onResume and set to null
     * in onPause, so edits made while paused schedule nothing.
     */
    Handler delayCallHandler;
    Runnable delayCallRunnable;

    /**
     * Clear button for the address field, found by id imageView3 in onCreate.
     */
    ImageView cancelDataButton;

    String selectedAddress = null;

    /**
     * whether or not the app just launches
     */
    Boolean mResumed = false;


    /**
     * Switches the search bar between its expanded and collapsed look. Asking for the current
     * state returns at once, so callers may call it freely. Every view used here must be bound
     * before the first call, which is why onCreate calls it only after they are found.
     */
    protected void mSetScreenState(ScreenState screenState)
    {

        if (screenState == mCurrentScreenState) return;

        mCurrentScreenState = screenState;

        if (mCurrentScreenState == ScreenState.SEARCH_ACTIVE)
        {
            mTopSpaceView.setVisibility(View.GONE);
            mLeftSpaceView.setVisibility(View.GONE);
            mRightSpaceView.setVisibility(View.GONE);
            mCloseSearchButton.setVisibility(View.VISIBLE);
            mInputAddress.setCursorVisible(true);
            mDeliverySearchBackground.setBackgroundResource(R.color.light_blue);
            mDeliveryShade.setVisibility(View.VISIBLE);
            mDeliverySearchResults.setVisibility(View.VISIBLE);
        }
        else
        {
            // Collapsing drops any selection back to the start, undoing the select-all done when
            // the field is opened.
            mInputAddress.setSelection(0, 0);
            mTopSpaceView.setVisibility(View.VISIBLE);
            mLeftSpaceView.setVisibility(View.VISIBLE);
            mRightSpaceView.setVisibility(View.VISIBLE);
            mCloseSearchButton.setVisibility(View.GONE);
            mInputAddress.setCursorVisible(false);
            mDeliveryShade.setVisibility(View.GONE);
            mDeliverySearchResults.setVisibility(View.GONE);
            mDeliverySearchBackground.setBackgroundResource(R.color.search_margin_gray);
        }
    }


    /**
     * When the keyboard goes away the search collapses, which also hides the result list.
     */
    @Override
    protected void mOnKeyboardHide()
    {
        super.mOnKeyboardHide();
        mSetScreenState(ScreenState.SEARCH_INACTIVE);

    }

    /**
     * Reads the camera target as the map center. Returns null when the map has not been obtained,
     * so callers must handle null.
     */
    protected LocationApi.LocationModel mGetMapCenter()
    {
        if (mMap != null)
        {
            LatLng latlng = mMap.getCameraPosition().target;

            LocationApi.LocationModel lm = new LocationApi.LocationModel();

            lm.setLatitude(latlng.latitude).setLongitude(latlng.longitude);

            return lm;
        }
        else
        {
            return null;
        }


    }


    /**
     * Current state of the delivery ui search
     */
    protected static enum ScreenState
    {
        SEARCH_INACTIVE, SEARCH_ACTIVE
    }

    /**
     * Starts as null rather than SEARCH_INACTIVE, so the first mSetScreenState call, made in
     * onCreate, is never skipped by the equality check.
     */
    private ScreenState mCurrentScreenState = null;

    /**
     * textwatcher for the address search query
     */
    private String searchText = null;
    /**
     * Debounces typing. beforeTextChanged cancels any pending search run and reposts it 250 ms
     * later, and onTextChanged stores the new text, so only the last edit in a burst reaches
     * onNewAddress. For example, three letters typed 100 ms apart give a single search 250 ms
     * after the third.
     */
    private TextWatcher mSearchWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

            Log.i(DeliveryLocationActivity.class.getSimpleName(), "onTextChanged");

            // The text after this edit is what the delayed search looks for.
            searchText = s.toString();

            // An empty field hides the results at once, but the runnable reposted in
            // beforeTextChanged still fires later with the empty text.
            if (mInputAddress.getEditableText().toString()
                    .length() == 0)
            {
                mShowAddressResults(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

            // The handler and runnable exist only between onResume and onPause. Removing the
            // callback before posting keeps at most one run pending.
            if (delayCallHandler != null && delayCallRunnable != null)
            {

                delayCallHandler.removeCallbacks(delayCallRunnable);
                delayCallHandler.postDelayed(delayCallRunnable, 250);
            }

            Log.i(DeliveryLocationActivity.class.getSimpleName(), "beforeTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            Log.i(DeliveryLocationActivity.class.getSimpleName(), "afterTextChanged");
        }
    };

    /**
     * whether or not to open edit view when moving from confirm view to search location
     */
    protected boolean mDoNotOpenInputText = false;

    /**
     * Sets up the map first, then binds the views, restores the saved address and wires each click
     * handler. The state is set to inactive only after every view that mSetScreenState touches has
     * been found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {


        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_delivery);



        setUpMapIfNeeded();

        // Returning false leaves the touch unconsumed, so normal event dispatch continues past the
        // pin.
        findViewById(R.id.delivery_pin_circle_iv).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });


        // Set up the close button from the delivery confirmation screen
        findViewById(R.id.delivery_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnClosePressed();
            }
        });

        mDeliverySearchResults = (ViewGroup) findViewById(R.id.deliverySearchResults);
        mDeliverySearchHolderRl = (ViewGroup) findViewById(R.id.deliverySearchRl);
        // Set up the on click for the screen to show search results
        mDeliverySearchHolderRl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSetScreenState(ScreenState.SEARCH_ACTIVE);
                mShowAddressResults(null);
                mInputAddress.setSelection(0, mInputAddress.getEditableText()
                        .toString().length());
            }
        });

        mDeliveryShade = findViewById(R.id.deliveryShade);
        mDeliverySearchBackground = (ViewGroup) findViewById(R.id.deliverySearchBackground);
        mInputAddress = (EditText) findViewById(R.id.deliveryAddressInput);

        // A stored address fills both the field and lastSelectedAddress, and missing coordinates
        // fall back to -2000. The text is set before the watcher is attached, so restoring it
        // starts no search.
        String savedAddress = StorageGlobal.getStringFromKey("STAG_SAVED_ADDRESS");
        if (savedAddress != null)
        {
            mInputAddress.setText(savedAddress);

            lastSelectedAddress = new DeliveryAddress();
            lastSelectedAddress.address = savedAddress;

            lastSelectedAddress.lat =
                    StorageGlobal.getFloatFromKey(
                            "STAG_SAVED_LATITUDE", -2000);

            lastSelectedAddress.lon =
                    StorageGlobal.getFloatFromKey(
                            "STAG_SAVED_LONGITUDE", -2000);
        }

        mInputAddress.addTextChangedListener(mSearchWatcher);

        // On click, show the delivery screen's location search screen
        mInputAddress.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clears the subclass's static selection flag, then opens the search the same way
                // a tap on the bar does.
                DeliveryLocationActivity.mLocationSelected = false;
                mSetScreenState(ScreenState.SEARCH_ACTIVE);
                mShowAddressResults(null);
                mInputAddress.setSelection(0, mInputAddress.getEditableText()
                        .toString().length());
            }
        });

        mTopSpaceView = findViewById(R.id.delivery_space_top_search);
        mLeftSpaceView = findViewById(R.id.delivery_space_search_left);
        mRightSpaceView = findViewById(R.id.delivery_space_search_right);
        mCloseSearchButton = (ViewGroup) findViewById(R.id.delivery_search_close_button);

        mCloseSearchButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clears the same static flag before collapsing the search.
                DeliveryLocationActivity.mLocationSelected = false;
                mOnCloseSearchPressed();
            }
        });


        findViewById(R.id.delivery_confirm_button)
                .setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        // Confirmation is handled entirely by the subclass.
                        mOnConfirmPressed();
                    }
                });

        // Applies the collapsed look. The state is still null here, so this call always runs.
        mSetScreenState(ScreenState.SEARCH_INACTIVE);

        mDeliveryResultView1 = findViewById(R.id.view1);
        mDeliveryResultView2 = findViewById(R.id.view2);
        mDeliveryResultView3 = findViewById(R.id.view3);

        // One listener is shared by all three rows. It reads the tapped row's tag, hands it to the
        // subclass, then hides the list.
        View.OnClickListener deliverySearchResultClicked = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                DeliverySearchResult searchResult = (DeliverySearchResult) v.getTag();
                mOnResultSelected(searchResult);
                mShowAddressResults(null);
            }
        };

        mDeliverySearchResult1 = (ViewGroup) findViewById(R.id.deliverySearchResult1);
        mDeliverySearchResult1.setOnClickListener(deliverySearchResultClicked);
        mDeliverySearchResult2 = (ViewGroup) findViewById(R.id.deliverySearchResult2);
        mDeliverySearchResult2.setOnClickListener(deliverySearchResultClicked);
        mDeliverySearchResult3 = (ViewGroup) findViewById(R.id.deliverySearchResult3);
        mDeliverySearchResult3.setOnClickListener(deliverySearchResultClicked);


        mDeliveryResultSubTitleTextView1 = (TextView) findViewById(R.id.deliverySearchResSubTitle1);
        mDeliveryResultSubTitleTextView2 = (TextView) findViewById(R.id.deliverySearchResSubTitle2);
        mDeliveryResultSubTitleTextView3 = (TextView) findViewById(R.id.deliverySearchResSubTitle3);

        mDeliveryResultTitleTextView1 = (TextView) findViewById(R.id.deliverySearchResTitle1);
        mDeliveryResultTitleTextView2 = (TextView) findViewById(R.id.deliverySearchResTitle2);
        mDeliveryResultTitleTextView3 = (TextView) findViewById(R.id.deliverySearchResTitle3);

        cancelDataButton = (ImageView) findViewById(R.id.imageView3);

        // Rows start blank until mShowAddressResults fills them.
        mDeliveryResultTitleTextView1.setText("");
        mDeliveryResultTitleTextView2.setText("");
        mDeliveryResultTitleTextView3.setText("");

        mDeliveryResultSubTitleTextView1.setText("");
        mDeliveryResultSubTitleTextView2.setText("");
        mDeliveryResultSubTitleTextView3.setText("");


        cancelDataButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clearing the text runs the watcher: the list hides and a search for the empty
                // text is queued. The field then takes focus and the keyboard is forced open.
                mInputAddress.setText("");
                mInputAddress.requestFocus();

                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

            }
        });

    }


    /**
     * Save the last address that has been entered by the user
     */
    public class DeliveryAddress
    {
        /**
         * Address text and coordinates. onCreate fills them from storage, using -2000 as the
         * coordinate fallback.
         */
        public String address;
        public double lat, lon;

    }

    /**
     * Stays null unless onCreate found a saved address.
     */
    DeliveryAddress lastSelectedAddress;

    /**
     * Called when notified that the user has hit the "X" button to close the search screen.
     */
    protected void mOnCloseSearchPressed()
    {
        // Default close behavior only collapses the search; subclasses may override it.
        mSetScreenState(ScreenState.SEARCH_INACTIVE);
    }

    /**
     * Map setup is retried here in case the map was still null during onCreate. A fresh handler
     * and runnable are made on each resume. The runnable opens the search and passes the latest
     * text to onNewAddress unless mDoNotOpenInputText is set, and either way it clears that flag,
     * so the flag skips just one run.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        setUpMapIfNeeded();

        delayCallHandler = new Handler();
        delayCallRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                if (!mDoNotOpenInputText)
                {
                    mSetScreenState(ScreenState.SEARCH_ACTIVE);
                    onNewAddress(searchText);
                }

                mDoNotOpenInputText = false;
            }
        };

    }

    @Override
    protected void onPause()
    {

        // The pending search is cancelled and both references are dropped, so the watcher posts
        // nothing until onResume recreates them. Exceptions are printed, and super.onPause still
        // runs.
        try
        {
            if (delayCallHandler != null && delayCallRunnable != null)
            {
                delayCallHandler.removeCallbacks(delayCallRunnable);

                delayCallHandler = null;
                delayCallRunnable = null;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Animates the camera to the given point at zoom level 17; mMap must already be non-null.
     */
    protected void mSetCurrentLocation(double latitude, double longitude)
    {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latitude, longitude), 17));
    }

    /**
     * Gets the map from the fragment only once, turns off zoom controls and attaches a
     * MapStateListener whose callbacks report the camera target to the subclass.
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null)
        {
            // Try to obtain the map from the SupportMapFragment.
            TouchableMapFragment frag = ((TouchableMapFragment)
                    getSupportFragmentManager().findFragmentById(R.id.map));

            mMap = frag.getMap();

            // Check if we were successful in obtaining the map.
            if (mMap != null)
            {
                // The Map is verified. It is now safe to manipulate the map.
                mMap.getUiSettings().setZoomControlsEnabled(false);

                // Touch and release events are ignored; only the unsettled and settled events
                // report a position.
                new MapStateListener(mMap, frag)
                {

                    @Override
                    public void onMapTouched()
                    {

                    }

                    @Override
                    public void onMapReleased()
                    {

                    }

                    // mResumed is set on the first unsettled event and never cleared in this
                    // class. So only that first camera movement reports its starting position, and
                    // later moves report only once they settle.
                    @Override
                    public void onMapUnsettled()
                    {

                        // On the first movement of the map, report the current map position
                        if (!mResumed)
                        {
                            mResumed = true;
                            CameraPosition cp = mMap.getCameraPosition();
                            LatLng latlng = cp.target;

                            LocationApi.LocationModel lm = new LocationApi.LocationModel();
                            lm.setLatitude(latlng.latitude).setLongitude(latlng.longitude);

                            mOnMapPositionChanged(lm);


                            return;
                        }


                    }




                    @Override
                    public void onMapSettled()
                    {
                        // Each time the camera settles, its target goes to the subclass as a
                        // LocationModel.
                        CameraPosition cp = mMap.getCameraPosition();
                        LatLng latlng = cp.target;

                        LocationApi.LocationModel lm = new LocationApi.LocationModel();
                        lm.setLatitude(latlng.latitude).setLongitude(latlng.longitude);

                        mOnMapPositionChanged(lm);

                    }

                };

            }
        }
    }

    /**
     * Fills up to three rows from the model, or hides the list when given null. All rows share the
     * model's single lat and lon, because getLat and getLon are read from the model rather than
     * per address. For a list of five addresses, the default branch shows the first three and
     * drops the rest.
     */
    protected void mShowAddressResults(LocationAddressModel addressModel)
    {

        if (addressModel == null)
        {
            mDeliverySearchResults.setVisibility(View.GONE);
        }
        else
        {
            List<String> addresses = addressModel.getAddresses();
            mDeliverySearchResults.setVisibility(View.VISIBLE);

            switch (addresses.size())
            {
                // No addresses: row 1 shows a notice and carries a tag with an empty address, with
                // lat and lon left at 0.0. Tapping it still reaches mOnResultSelected.
                case 0:
                {

                    mDeliveryResultTitleTextView1.setText("No address found");
                    mDeliveryResultSubTitleTextView1.setText("");
                    mDeliveryResultView1.setVisibility(View.VISIBLE);
                    mDeliveryResultView2.setVisibility(View.GONE);
                    mDeliveryResultView3.setVisibility(View.GONE);
                    mDeliverySearchResult1.setVisibility(View.VISIBLE);

                    DeliverySearchResult searchResult = new DeliverySearchResult();
                    searchResult.setAddress("");
                    mDeliverySearchResult1.setTag(searchResult);
                    mDeliverySearchResult2.setVisibility(View.GONE);
                    mDeliverySearchResult3.setVisibility(View.GONE);
                }
                break;

                // One address: row 1 shows it and rows 2 and 3 are hidden.
                case 1:
                {
                    String address1 = addresses.get(0);

                    mDeliveryResultTitleTextView1.setText(address1);
                    mDeliveryResultSubTitleTextView1.setText(address1);
                    mDeliveryResultView1.setVisibility(View.VISIBLE);

                    DeliverySearchResult searchResult = new DeliverySearchResult();
                    searchResult.setAddress(address1);
                    searchResult.setLat(addressModel.getLat());
                    searchResult.setLon(addressModel.getLon());
                    mDeliverySearchResult1.setTag(searchResult);


                    mDeliveryResultView2.setVisibility(View.GONE);
                    mDeliveryResultView3.setVisibility(View.GONE);

                    mDeliverySearchResult1.setVisibility(View.VISIBLE);
                    mDeliverySearchResult2.setVisibility(View.GONE);
                    mDeliverySearchResult3.setVisibility(View.GONE);
                }
                // do one address
                break;

                // Two addresses: rows 1 and 2 are shown, each with its own tag, and row 3 is
                // hidden.
                case 2:
                    // do two addresses
                {
                    String address1 = addresses.get(0);
                    String address2 = addresses.get(1);

                    mDeliveryResultTitleTextView1.setText(address1);
                    mDeliveryResultSubTitleTextView1.setText(address1);

                    mDeliveryResultTitleTextView2.setText(address2);
                    mDeliveryResultSubTitleTextView2.setText(address2);


                    mDeliveryResultView1.setVisibility(View.VISIBLE);
                    mDeliveryResultView2.setVisibility(View.VISIBLE);
                    mDeliveryResultView3.setVisibility(View.GONE);

                    mDeliverySearchResult1.setVisibility(View.VISIBLE);

                    DeliverySearchResult searchResult = new DeliverySearchResult();
                    searchResult.setAddress(address1);
                    searchResult.setLat(addressModel.getLat());
                    searchResult.setLon(addressModel.getLon());
                    mDeliverySearchResult1.setTag(searchResult);

                    mDeliverySearchResult2.setVisibility(View.VISIBLE);

                    searchResult = new DeliverySearchResult();
                    searchResult.setAddress(address2);
                    searchResult.setLat(addressModel.getLat());
                    searchResult.setLon(addressModel.getLon());
                    mDeliverySearchResult2.setTag(searchResult);

                    mDeliverySearchResult3.setVisibility(View.GONE);
                }
                break;

                // Sizes 0 to 2 are handled above, so this branch always has at least three entries
                // and shows exactly three.
                default:
                // do three addresses
                {
                    String address1 = addresses.get(0);
                    String address2 = addresses.get(1);
                    String address3 = addresses.get(2);

                    mDeliveryResultTitleTextView1.setText(address1);
                    mDeliveryResultSubTitleTextView1.setText(address1);

                    mDeliveryResultTitleTextView2.setText(address2);
                    mDeliveryResultSubTitleTextView2.setText(address2);

                    mDeliveryResultTitleTextView3.setText(address3);
                    mDeliveryResultSubTitleTextView3.setText(address3);

                    mDeliveryResultView1.setVisibility(View.VISIBLE);
                    mDeliveryResultView2.setVisibility(View.VISIBLE);
                    mDeliveryResultView3.setVisibility(View.VISIBLE);

                    mDeliverySearchResult1.setVisibility(View.VISIBLE);
                    mDeliverySearchResult2.setVisibility(View.VISIBLE);
                    mDeliverySearchResult3.setVisibility(View.VISIBLE);

                    DeliverySearchResult searchResult = new DeliverySearchResult();
                    searchResult.setAddress(address1);
                    searchResult.setLat(addressModel.getLat());
                    searchResult.setLon(addressModel.getLon());
                    mDeliverySearchResult1.setTag(searchResult);


                    searchResult = new DeliverySearchResult();
                    searchResult.setAddress(address2);
                    searchResult.setLat(addressModel.getLat());
                    searchResult.setLon(addressModel.getLon());
                    mDeliverySearchResult2.setTag(searchResult);


                    searchResult = new DeliverySearchResult();
                    searchResult.setAddress(address3);
                    searchResult.setLat(addressModel.getLat());
                    searchResult.setLon(addressModel.getLon());
                    mDeliverySearchResult3.setTag(searchResult);
                }
                break;
            }
        }
    }

    /**
     * Value passed from a tapped row to mOnResultSelected. It is built in mShowAddressResults and
     * stored as the row's tag.
     */
    protected static class DeliverySearchResult
    {
        private double lat;
        private double lon;
        private String address;


        public double getLat()
        {
            return lat;
        }

        public double getLon()
        {
            return lon;
        }

        public String getAddress()
        {
            return address;
        }

        public void setLat(double lat)
        {
            this.lat = lat;
        }

        public void setLon(double lon)
        {
            this.lon = lon;
        }

        public void setAddress(String address)
        {
            this.address = address;
        }
    }

    /**
     * Called when user hits confirm button
     */
    abstract protected void mOnConfirmPressed();

    /**
     * Called when user hits the "X" button which closes the search/confirmation screen.
     */
    abstract protected void mOnClosePressed();

    /**
     * Called when notified that the user has moved the map.
     *
     * @param lm LocationModel containing latitude and longitude.
     */
    abstract protected void mOnMapPositionChanged(LocationApi.LocationModel lm);

    /**
     * Called when the entered search text has settled
     *
     * @param address entered search text
     */
    abstract protected void onNewAddress(String address);

    /**
     * Called when user selects a search result.
     *
     * @param da search result.
     */
    abstract protected void mOnResultSelected(DeliverySearchResult da);

    /**
     * Offers to open the system location settings. The positive button starts that settings screen
     * and the negative one cancels the dialog.
     */
    protected void mShowNoGPSDialog()
    {
        PopDialog.showDialog(DeliveryLocationUiActivity.this,
                getResources().getString(R.string.message_turn_gps_on),
                getResources().getString(R.string.message_turn_gps_on_ok_button),
                getResources().getString(R.string.message_turn_gps_on_cancel_button),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                }
        );

    }


}
