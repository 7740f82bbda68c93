/*
 * Backend client. call and callSimple each start a new thread that runs post, which sends the JSON
 * body by POST to the base URL plus the method name, with a bearer header when there is a token.
 * The status code decides between success and failure, and a missing body or an exception becomes
 * a local error object. deliver hands the result to the listener through a main-looper handler, so
 * listeners always run on the UI thread.
 */
package api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthBearerClientRequest;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.json.JSONException;
import org.json.JSONObject;

import models.BudLightResponseOAuthModel;
import security.TokenManager;

/**
 * Posts JSON to the backend off the main thread and answers on the main thread: success gets the
 * body's "response" object, failure gets {"message", "code"}.
 */
public class BLApiCall {
    /**
     * Set by the application at startup; post appends the method name to it as is, adding no
     * separator.
     */
    public static String sEndpointBaseUrl;

    /** The client's own failures have codes above 10000. */
    static final int CODE_TRANSPORT_ERROR = 10001;
    static final int CODE_BAD_RESPONSE = 10002;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface OnApiCallResponse {
        void success(JSONObject response);

        void failure(JSONObject error);
    }

    /**
     * A signed-in call. An expired token is refreshed; when none can be had and the body carries
     * email and password, a token is requested with them. It goes as "Authorization: Bearer".
     */
    static void call(final String method, final JSONObject body, final OnApiCallResponse listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored token is used unless it has expired. Then a refresh is tried, and a
                // body that carries email and password can still obtain a token.
                String token = TokenManager.getAccessToken();
                if (TokenManager.isTokenExpired()) {
                    token = TokenManager.requestNewAccessToken();
                    if ((token == null || token.isEmpty()) && body.has("email") && body.has("password")) {
                        token = TokenManager.requestAccessToken(body.optString("email"), body.optString("password"));
                    }
                }
                post(method, body, token, listener);
            }
        }).start();
    }

    /** A call that needs no sign-in: no token is sent. */
    static void callSimple(final String method, final JSONObject body, final OnApiCallResponse listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(method, body, null, listener);
            }
        }).start();
    }

    private static void post(String method, JSONObject body, String token, OnApiCallResponse listener) {
        JSONObject result;
        boolean success = false;
        try {
            OAuthClientRequest request = new OAuthBearerClientRequest(sEndpointBaseUrl + method)
                    .setAccessToken(token == null ? "" : token).buildHeaderMessage();
            // The builder always writes an Authorization header, so the header is removed when
            // there is no token instead of being sent with an empty bearer value.
            if (token == null || token.isEmpty()) {
                request.getHeaders().remove("Authorization");
            }
            request.setHeader("Content-Type", "application/json");
            request.setBody(body.toString());
            BudLightResponseOAuthModel response = new OAuthClient(new URLConnectionClient())
                    .resource(request, "POST", BudLightResponseOAuthModel.class);
            result = response.getResponseJSON();
            // Any status below 400 counts as success; 400 and above go to failure with the
            // server's own body.
            success = response.getResponseCode() < 400;
            // Without a parsed body, even a 200 becomes a failure with code 10002.
            if (result == null) {
                result = error("Unexpected answer from the server", CODE_BAD_RESPONSE);
                success = false;
            }
        } catch (Exception e) {
            Log.e("BLApiCall", sEndpointBaseUrl + method, e);
            // Any exception, including a timeout, leaves success false and reports code 10001.
            result = error("Could not reach the server", CODE_TRANSPORT_ERROR);
        }
        deliver(listener, result, success);
    }

    private static JSONObject error(String message, int code) {
        JSONObject error = new JSONObject();
        try {
            error.put("message", message);
            error.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    private static void deliver(final OnApiCallResponse listener, final JSONObject result, final boolean success) {
        // Posted to the main looper so that listeners may touch views directly.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.success(result);
                } else {
                    listener.failure(result);
                }
            }
        });
    }
}
