package api;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Base of the API classes.
 */
public class BaseApi {
    /** When true, the API classes answer with their mock data instead of the server's. */
    public static boolean MOCK = false;

    private static final int TIMEOUT_MS = 30000;

    /** A fresh HTTP client with connect and read timeouts. */
    public static HttpClient getNewHttpClient() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS).build();
        return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
    }
}
