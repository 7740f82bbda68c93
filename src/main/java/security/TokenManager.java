/*
 * Keeps the OAuth access token, refresh token and access-token expiry time in StorageGlobal, and
 * fetches new ones from the server's oauth/token endpoint. requestAccessToken runs the password
 * grant with the client ID and secret in the form body, after first clearing the stored tokens.
 * requestNewAccessToken runs the refresh_token grant with the client ID and secret in a Basic
 * Authorization header. Both block on HttpClient.execute, parse the JSON reply and store the
 * access token and expiry; only the password grant stores a new refresh token. Callers read the
 * results through getAccessToken, getRefreshToken and isTokenExpired.
 */
package security;

import android.util.Base64;
import android.util.Log;

import api.BLApiCall;
import api.BaseApi;

import global.BudLightApplication;
import global.StorageGlobal;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {
	private static String USERNAME = "test_app";
	private static String PASSWORD = "secret";

	static {
		// The build flag picks the client pair and overrides the initial values: -1 and 0 both get
		// the dev pair, and any other value gets the prod pair.
		if (BudLightApplication.BUILD_FOR == -1) {
			USERNAME = "YOUR_DEV_CLIENT_ID";
			PASSWORD = "YOUR_DEV_CLIENT_SECRET";
		} else if (BudLightApplication.BUILD_FOR == 0) {
			USERNAME = "YOUR_DEV_CLIENT_ID";
			PASSWORD = "YOUR_DEV_CLIENT_SECRET";
		} else{
			USERNAME = "YOUR_PROD_CLIENT_ID";
			PASSWORD = "YOUR_PROD_CLIENT_SECRET";
		}
	}
	/**
	 * Storage keys shared by every method, so the save, read and clear calls all act on the same
	 * three entries.
	 */
	private static final String STAG_TOKEN_KEY = "STAG_TOKEN_KEY";
	private static final String STAG_TOKEN_EXPIRE = "STAG_TOKEN_EXPIRE";
	private static final String STAG_REFRESH_TOKEN_KEY = "STAG_REFRESH_TOKEN_KEY";

	public static void saveAccessToken(String token) {
		StorageGlobal.setString(STAG_TOKEN_KEY, token);
	}

	public static void saveRefreshToken(String tokenRefresh) {
		StorageGlobal.setString(STAG_REFRESH_TOKEN_KEY, tokenRefresh);
	}

	/**
	 * Sets the tokens expiry interval.
	 * 
	 * @param interval
	 *            The interval in seconds.
	 */
	public static void setRefreshInterval(long interval) {
		// Converts seconds to an absolute epoch time in milliseconds, e.g. 3600 at now=1,000,000
		// stores 4,601,000; 0 (what optLong gives for a missing expires_in) makes the token count
		// as expired at once.
		long newDate = interval * 1000 + System.currentTimeMillis();
		StorageGlobal.setLong(STAG_TOKEN_EXPIRE, newDate);
	}

	/**
	 * Checks if access token is expired. Access token is considered to be
	 * expired if there is less than 300 ms to expire time.
	 * 
	 * @return True if expired, False if not.
	 */
	public static boolean isTokenExpired() {
		long expireTime = StorageGlobal.getLongFromKey(STAG_TOKEN_EXPIRE);
		// After clearToken the stored value is -1, so this returns true.
		return (expireTime < System.currentTimeMillis() + 300);
	}

	/**
	 * Returns current access token.
	 * 
	 * @return Access token.
	 */
	public static String getAccessToken() {
		return StorageGlobal.getStringFromKey(STAG_TOKEN_KEY);
	}

	public static String getRefreshToken() {
		return StorageGlobal.getStringFromKey(STAG_REFRESH_TOKEN_KEY);
	}

	/**
	 * Clears all auth tokens and expiration time.
	 */
	public static void clearToken() {
		// -1 is always below the current time, which forces isTokenExpired to true.
		StorageGlobal.setLong(STAG_TOKEN_EXPIRE, -1);
		StorageGlobal.setString(STAG_TOKEN_KEY, null);
		StorageGlobal.setString(STAG_REFRESH_TOKEN_KEY, null);
	}

	// URL-encodes a form value so that characters like '&' or '=' cannot break the request body.
	private static String encodeFormValue(String value) {
		try {
			// String.valueOf turns null into the text "null"; '&' becomes %26 and a space becomes
			// '+', so each value stays one form field.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Requests a new access token using a username and a password.
	 * 
	 * @param username
	 *            The user's username.
	 * @param password
	 *            The user's password.
	 * @return The new access token.
	 */
	public static String requestAccessToken(String username, String password) {
		// Clearing first means a failed login leaves no tokens behind, not the previous user's.
		clearToken();
		String access_token = null;
		HttpClient httpclient = BaseApi.getNewHttpClient();
		String requestString = BLApiCall.sEndpointBaseUrl + "oauth/token";
		String data = "grant_type=password" + "&client_id=" + USERNAME
				+ "&client_secret=" + PASSWORD + "&username=" + encodeFormValue(username)
				+ "&password=" + encodeFormValue(password);
		try {
			HttpPost httppost = new HttpPost(requestString);
			StringEntity se = new StringEntity(data);
			se.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(se);
			HttpResponse httpResponse = httpclient.execute(httppost);
			Log.i("Api Request Url", requestString);

			// Any status below 400, 3xx included, is parsed as the token JSON; optString gives ""
			// for a missing field, so the result can be an empty string, not null.
			if (httpResponse.getStatusLine().getStatusCode() < 400) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jo;
				jo = new JSONObject(result);
				access_token = jo.optString("access_token");
				saveAccessToken(access_token);
				setRefreshInterval(jo.optLong("expires_in"));
				saveRefreshToken(jo.optString("refresh_token"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null when the status is 400 or above or any caught exception was thrown.
		return access_token;
	}

	/**
	 * Requests a new access token using the refresh token stored in
	 * StorageGlobal.
	 * 
	 * @return The new access token
	 */
	public static String requestNewAccessToken() {
		String refreshToken = StorageGlobal
				.getStringFromKey(STAG_REFRESH_TOKEN_KEY);
		String access_token = null;

		HttpClient httpclient = BaseApi.getNewHttpClient();
		String requestString = BLApiCall.sEndpointBaseUrl + "oauth/token";

		// A missing refresh token returns null before any request is sent.
		if (refreshToken == null) {
			return null;
		}

		String data = "grant_type=refresh_token&refresh_token="
				+ refreshToken;
		try {
			HttpPost httppost = new HttpPost(requestString);
			StringEntity se = new StringEntity(data);
			se.setContentType("application/x-www-form-urlencoded");
			byte[] bytesEncoded;
			// NO_WRAP keeps the Base64 of "id:secret" on one line, which the header value needs.
			bytesEncoded = Base64.encodeToString(
					(USERNAME + ":" + PASSWORD).getBytes("UTF-8"),
					Base64.NO_WRAP).getBytes();
			String ec = new String(bytesEncoded);
			httppost.setHeader("Authorization", "Basic " + ec);
			httppost.setEntity(se);
			HttpResponse httpResponse = null;
			String result;
			httpResponse = httpclient.execute(httppost);
			Log.i("Api Request Url", requestString);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode < 400) {
				result = EntityUtils.toString(httpResponse.getEntity());
				// Set to "" before parsing, so a reply that is not JSON returns "" while an HTTP
				// error returns null.
				access_token = "";

				JSONObject jo;
				try {
					jo = new JSONObject(result);
					access_token = jo.optString("access_token");
					// The refresh token is not replaced here, so the stored one stays in use for
					// later refreshes.
					setRefreshInterval(jo.optLong("expires_in"));
					saveAccessToken(access_token);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.i("Api Response Body", result);
				access_token = null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			access_token = null;
			e.printStackTrace();
		} catch (IOException e) {
			access_token = null;
			e.printStackTrace();
		}
		return access_token;

	}
}
