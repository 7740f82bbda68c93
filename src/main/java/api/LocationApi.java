/*
 * Wraps Google Play services fused location updates behind static methods that all act on one
 * shared instance. init opens a preferences store, gets the location manager and builds the
 * client. start checks the GPS provider and connects, onConnected then requests high-accuracy
 * updates, and stop disconnects. Each fix with an accuracy of 50 metres or better is written to
 * preferences and passed to the registered callback, and getLatestLocation reads that saved fix
 * back while it is under 85 seconds old. init must run before start, stop or getLatestLocation,
 * because they use the objects it creates.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationApi extends BaseApi implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Lifecycle state of the shared instance: init moves it from NON_INITIALIZED to
     * INITIALIZED_STOPPED, stop sets INITIALIZED_STOPPED again, and start connects only from
     * INITIALIZED_STOPPED.
     */
    protected enum Status {
        NON_INITIALIZED,
        INITIALIZED_STOPPED,
        INITIALIZED_STARTED
    }

    /**
     * Interval in milliseconds handed to LocationRequest.setInterval; zero asks for updates as
     * often as the provider can deliver them.
     */
    private long mRequestFrequency = 0;
    private GoogleApiClient mGoogleApiClient;
    private LocationManager mLocationManager;
    private OnLocationCallbacks locationCallback;
    private Status mCurrentStatus;
    private LocationRequest mLocationRequest;
    private SharedPreferences preferences;

    /**
     * Single instance that every static method reads and writes; it is also the location listener
     * and connection callback registered with the client.
     */
    private static final LocationApi mCurrentInstance = new LocationApi();

    public LocationApi() {
        mCurrentStatus = Status.NON_INITIALIZED;
    }

    /**
     * Replaces any earlier callback. Passing null silences both fixes and failure reports, because
     * every use checks for null first.
     */
    public static void setLocationCallbacks(OnLocationCallbacks callback){
        mCurrentInstance.locationCallback = callback;
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.i(LocationApi.class.getSimpleName(), "inside location onLocationChanged");
        Log.d(LocationApi.class.getSimpleName(), "LOCATION = " + loc);
        if(loc != null ) {
            // Accuracy is a radius in metres. A fix worse than 50 m, for example 72.5, is only
            // logged and is neither saved nor forwarded.
            if(loc.getAccuracy()>50)
                Log.i(LocationApi.class.getSimpleName(),"low accuracy -> " + loc.getAccuracy());
            else {
                // The fix is saved before the callback runs, so a callback that calls
                // getLatestLocation already sees this fix.
                saveCurrentLocation(loc);
                if (locationCallback != null) {
                    locationCallback.onNewLocation(
                            new LocationApi.LocationModel()
                                    .setLatitude(loc.getLatitude())
                                    .setLongitude(loc.getLongitude()));
                }
            }
        }
    }

    /**
     * Stores the time and coordinates under the three keys that getLatestLocation reads.
     * Coordinates are narrowed to float, which keeps about seven significant digits, and commit
     * writes synchronously on the calling thread.
     */
    private void saveCurrentLocation(Location loc) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("location.timestamp",loc.getTime());
        editor.putFloat("location.lat", (float) loc.getLatitude());
        editor.putFloat("location.lon",(float)loc.getLongitude());
        editor.commit();
    }

    public static LocationApi.LocationModel getLatestLocation(){
        // -1100 is the default when nothing has been saved. Real latitudes lie between -90 and 90,
        // so the < -1000 test below separates a missing value from a saved one.
        double locLat = mCurrentInstance.preferences.getFloat("location.lat",-1100);
        double locLon = mCurrentInstance.preferences.getFloat("location.lon",-1100);
        long locTime = mCurrentInstance.preferences.getLong("location.timestamp",0);
        // Worked case: a fix with time 1,000,000 ms is returned until the clock passes 1,085,000
        // ms. With no saved timestamp the default 0 makes any current time stale, so the method
        // returns null.
        if( locLat < -1000 || (locTime + 1000 * 85) < System.currentTimeMillis()) {
            return null;
        } else {
            return new LocationApi.LocationModel().setLatitude(locLat).setLongitude(locLon);
        }
    }

    public static void init(Context ctx) {
        // Only the first call builds the preferences, manager and client. Later calls keep those
        // objects but still reset the status below to stopped.
        if (mCurrentInstance.mCurrentStatus == Status.NON_INITIALIZED) {
            // Create an instance of GoogleAPIClient.
            mCurrentInstance.preferences = ctx.getSharedPreferences(LocationApi.class.toString(),Context.MODE_PRIVATE);
            mCurrentInstance.mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            mCurrentInstance.mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(mCurrentInstance)
                    .addOnConnectionFailedListener(mCurrentInstance)
                    .build();
        }
        mCurrentInstance.mCurrentStatus = Status.INITIALIZED_STOPPED;
    }

    /**
     * Reports a failure only when the GPS provider is off. It does not prevent start from
     * connecting.
     */
    private void checkGPS() {
        boolean gpsOn = mCurrentInstance.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if( !gpsOn ) {
            if( locationCallback != null ) {
                locationCallback.onFailure(OnLocationCallbacks.FAILURE_REASON_GPS_INACTIVE);
            }
        }
    }
    public static void start() {
        // GPS state is checked on every call, even when the client is already connected or
        // connecting.
        mCurrentInstance.checkGPS();
        if (mCurrentInstance.mCurrentStatus == Status.INITIALIZED_STOPPED) {
            mCurrentInstance.mGoogleApiClient.connect();
        } else if (mCurrentInstance.mCurrentStatus == Status.NON_INITIALIZED) {
            // ExceptionInInitializerError is an Error, not an Exception, so a catch block for
            // Exception does not catch it.
            throw new ExceptionInInitializerError("Please call LocationApi.init() first");
        }
    }

    public static void stop() {
        // disconnect is called only while the client is connected or connecting. The status is set
        // to stopped in either case, so a later start connects again.
        if (mCurrentInstance.mGoogleApiClient.isConnected() || mCurrentInstance.mGoogleApiClient.isConnecting()) {
            mCurrentInstance.mGoogleApiClient.disconnect();
        }
        mCurrentInstance.mCurrentStatus = Status.INITIALIZED_STOPPED;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (locationCallback != null) {
            // Sends the same code that checkGPS uses, whatever the ConnectionResult contains.
            locationCallback.onFailure(OnLocationCallbacks.FAILURE_REASON_GPS_INACTIVE);
        }
    }

    @Override @SuppressWarnings("all")
    public void onConnected(Bundle dataBundle) {
        Log.i(LocationApi.class.getSimpleName(), "inside onConnected");
        // Each connection builds a fresh request from mRequestFrequency. Updates then arrive at
        // onLocationChanged on this instance.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(mRequestFrequency);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,mLocationRequest, this);
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Plain latitude and longitude holder. Its setters return this so calls can be chained, as in
     * onLocationChanged.
     */
    public static class LocationModel {
        private double latitude;
        private double longitude;

        public double getLongitude() {
            return longitude;
        }

        public LocationModel setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public double getLatitude() {
            return latitude;
        }

        public LocationModel setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }
    }

    /**
     * Receives accepted fixes and failure codes; the two constants are the values passed to
     * onFailure.
     */
    public interface OnLocationCallbacks {
        int FAILURE_REASON_GPS_INACTIVE = 1;
        int FAILURE_REASON_UNKNOWN = 2;

        void onNewLocation(LocationApi.LocationModel location);
        void onFailure(int reason);
    }

}
