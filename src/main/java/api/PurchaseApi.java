/*
 * Wraps order backend calls: pricing a delivery, confirming and cancelling an order, paging order
 * history and emailing a receipt. Each method fills a JSON request, passes it to BLApiCall.call
 * with an action name, and converts the reply for a typed listener with success and failure
 * methods. Error replies become a FailureModel parsed from the error JSON. With MOCK set, success
 * handlers use canned models or fixed messages in place of the server response.
 */
package api;

import android.util.Log;

import global.StorageGlobal;

import models.EmailReceiptResponseModel;
import models.ExpandedItemizedCostModel;
import models.FailureModel;
import models.OrderHistoryListModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseApi extends BaseApi {

    /**
     * Callback pair for getExpandedItemizedCost. failure also receives errors thrown while the
     * model is being built from the reply.
     */
    public interface OnExpandedItemizedCostResponse {
        void success(ExpandedItemizedCostModel cost);
        void failure(FailureModel error);
    }
  
    
    /**
     * Gets the expanded quote and order hash
     * those are used for showing the cost, and also for place the order
     * @param location location for delivering the order
     * @param numberofbeers number of beers to be delivered
     * @param promocode order promo code to be applicated to the order
     * @param listener callback
     */
    public static void getExpandedItemizedCost(LocationApi.LocationModel location, int numberofbeers, String promocode, String address, final OnExpandedItemizedCostResponse listener) {
        // location must be non-null, because its getters are called before any check.
        JSONObject joRequest = new JSONObject();
        try {
            joRequest.put("long", location.getLongitude());
            joRequest.put("lat", location.getLatitude());
            joRequest.put("numberofbeers", numberofbeers);
            // A null promocode removes the key, following org.json put behaviour, so no promo code
            // is sent.
            joRequest.put("promocode", promocode);
            // Unlike the check in MapApi, the address is not trimmed, so a whitespace-only address
            // is sent as given.
            if( address != null && !address.equals(""))
                joRequest.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLApiCall.call("get_expanded_itemized_cost", joRequest, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null) {
                    if( MOCK ) {
                        listener.success(ExpandedItemizedCostModel.fromJSON(ExpandedItemizedCostModel.mockJSON()));
                    } else {
                        // Any exception from parsing, including a RuntimeException, becomes a
                        // failure with its message and reason 12000. The listener therefore never
                        // gets success with a partly built model.
                        try {
                            listener.success(ExpandedItemizedCostModel.fromJSON(response));
                        } catch(Exception e ) {
                            listener.failure(new FailureModel().setMessage(e.getMessage()).setReason(12000));
                        }
                    }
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
    
    public interface OnPlaceOrderResponse {
        void success(String message);
        void failure(FailureModel error);
    }


    public static void placeOrder(String orderhash, final OnPlaceOrderResponse listener) {
        JSONObject joRequest = new JSONObject();
        try {
            joRequest.put("orderhash", orderhash);
            // The address is read from local storage under the key that logout clears, not passed
            // in as an argument. When it is null, the address key is left out.
            String address = StorageGlobal.getStringFromKey("STAG_SAVED_ADDRESS");
            if( address != null ) {
                joRequest.put("address", address );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLApiCall.call("confirm_order", joRequest, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null) {
                    if( MOCK ) {
                        listener.success("The order should arrive in approximately in 26 minutes");
                    } else if( response != null ) {
                        listener.success(response.optString("message"));
                    }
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


    public interface OnCancelOrderResponse {
        void success(String message);
        void failure(FailureModel error);
    }
    
    /**
     * Same shape as placeOrder, but it posts to cancel_order and sends only the hash.
     */
    public static void cancelOrder(String orderhash, final OnCancelOrderResponse listener) {
        JSONObject joRequest = new JSONObject();
        try {
            joRequest.put("orderhash", orderhash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLApiCall.call("cancel_order", joRequest, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null) {
                    if( MOCK ) {
                        listener.success("The order has been cancelled");
                    } else if( response != null ) {
                        listener.success(response.optString("message"));
                    }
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

    public interface OnOrderHistoryResponse {
        void success(OrderHistoryListModel history);
        void failure(FailureModel error);
    }

    public static void getOrderHistory( int startId, int itemCount,  final OnOrderHistoryResponse listener) {
        JSONObject joRequest = new JSONObject();
        try {
            // Both paging values are sent as given with no range check, so zero or negative values
            // reach the server unchanged.
            joRequest.put("startid", startId);
            joRequest.put("itemcount", itemCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLApiCall.call("get_order_history", joRequest, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null) {
                    Log.i("OrderHistoryResponse", response.toString());
                    if( MOCK ) {
                        // In mock mode the history comes from OrderHistoryListModel.mockJSON, and
                        // startId and itemCount do not affect the result.
                        listener.success(OrderHistoryListModel.fromJSON(OrderHistoryListModel.mockJSON()));
                    } else
                        listener.success(OrderHistoryListModel.fromJSON(response));
                }
            }

            @Override
            public void failure(JSONObject error) {
                Log.i("OrderHistoryResponseError", error.toString());
                if (listener != null) {
                    listener.failure(FailureModel.fromJSON(error));
                }
            }
        });
    }

    public interface OnSendEmailReceiptResponse {
        void success(EmailReceiptResponseModel receipt);
        void failure(FailureModel error);
    }

    public static void sendEmailReceipt(String email, String orderHash, final OnSendEmailReceiptResponse listener) {
        JSONObject joRequest = new JSONObject();
        try {
            // Both values are sent as given; a null value drops its key from the request.
            joRequest.put("email", email);
            joRequest.put("orderhash", orderHash);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLApiCall.call("send_email_receipt", joRequest, new BLApiCall.OnApiCallResponse() {
            @Override
            public void success(JSONObject response) {
                if (listener != null) {
                    if(MOCK) {
                        // The mock builds the model directly with a fixed message instead of
                        // parsing JSON.
                        EmailReceiptResponseModel ermodel = new EmailReceiptResponseModel();
                        ermodel.setMessage("Receipt succesfully sent");
                        listener.success(ermodel);
                    } else
                        listener.success(EmailReceiptResponseModel.fromJSON(response));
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
