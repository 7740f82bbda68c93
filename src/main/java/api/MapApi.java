/*
 * Sends two map requests through BLApiCall and turns the JSON reply into model objects for a
 * listener. Each method builds a request with lat and long, may add an address, and then forwards
 * success or failure to the listener if one was given. Error replies are parsed into a
 * FailureModel, and success replies go into location-address models or into delivery and store
 * models.
 */
package api;

import models.DeliverableToAreaModel;
import models.FailureModel;
import models.LocationAddressModel;
import models.StoreModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MapApi extends BaseApi {


    public interface OnDeliverableToAreaListener {
        void success(DeliverableToAreaModel deliverable, StoreModel store);

        void failure(FailureModel error);
    }

    public interface OnGetLocationAddressListener {
        void success(LocationAddressModel location);

        void failure(FailureModel error);
    }

    /**
     * addressbyuser is put even when it is null. JSONObject.put with a null value removes the key,
     * so the request then carries only the coordinates.
     */
    public static void getLocationAddress(double lat, double lon, String addressbyuser, final OnGetLocationAddressListener listener) {
        JSONObject joRequest = new JSONObject();
        try {
            joRequest.put("long", lon);
            joRequest.put("lat", lat);
            joRequest.put("addressbyuser", addressbyuser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLApiCall.call("get_location_address", joRequest, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null) {
                    // With MOCK set, the server response is ignored and canned data from mockJSON
                    // is parsed instead.
                    if( MOCK ) {
                        listener.success(LocationAddressModel.fromJSON(LocationAddressModel.mockJSON()));
                    } else
                        listener.success(LocationAddressModel.fromJSON(response));
                }
            }

            @Override
            public void failure(JSONObject error) {
                if (listener != null) {
                    listener.failure(FailureModel.fromJSON(error));
                }
            }
        });
    }

    public static void isDeliverableToArea(double lat, double lon, String address, final OnDeliverableToAreaListener listener) {
        JSONObject joRequest = new JSONObject();
        try {
            joRequest.put("long", lon);
            joRequest.put("lat", lat);
            // Blank addresses are left out. For example, "  " trims to an empty string and adds no
            // key.
            if( address != null && !address.trim().equals(""))
                joRequest.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLApiCall.call("is_deliverable_to_area", joRequest, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null && !MOCK) {
                    // Both models are parsed from the same response object. When MOCK is set, the
                    // listener gets no success call at all.
                    listener.success(DeliverableToAreaModel.fromJSON(response), StoreModel.fromJSON(response));
                }
            }

            @Override
            public void failure(JSONObject error) {
                if (listener != null) {
                    listener.failure(FailureModel.fromJSON(error));
                }
            }
        });
    }

}
