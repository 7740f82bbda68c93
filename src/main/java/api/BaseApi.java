/*
 * Holds the mock switch shared by the API callers and builds Apache HTTP clients with a common
 * timeout.
 */
package api;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Base of the API classes.
 */
public class BaseApi {
    /** When true, the API classes answer with their mock data instead of the server's. */
    public static boolean MOCK = false;

    /**
     * 30000 ms, or 30 seconds, is used both for connecting and for waiting on data from the
     * socket.
     */
    private static final int TIMEOUT_MS = 30000;

    /** A fresh HTTP client with connect and read timeouts. */
    public static HttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}
