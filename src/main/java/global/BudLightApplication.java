/*
 * Runs once per process before any screen. It initialises StorageGlobal and LocationApi, then
 * copies the backend base URL, the Stripe publishable key and the Stripe API base from string
 * resources into the static fields the API classes read. printKeyHash is a separate helper that
 * hashes the app's signing certificates.
 */
package global;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.galvemex.budlight.R;

import java.security.MessageDigest;

import api.BLApiCall;
import api.CreditCardApi;
import api.LocationApi;

/**
 * Starts the app: storage, location, and the backend and Stripe addresses from the settings.
 */
public class BudLightApplication extends Application {
    /** -1 dev, 0 staging, 1 live. */
    public static int BUILD_FOR = -1;
    public static String MOCK_OPEN_UDID = "MOCK-OPEN-UDID";

    @Override
    public void onCreate() {
        super.onCreate();
        StorageGlobal.init(this);
        LocationApi.init(this);
        // Must be set before any BLApiCall request, because post joins it with the method name.
        BLApiCall.sEndpointBaseUrl = getString(R.string.backend_url);
        CreditCardApi.sPublishableKey = getString(R.string.stripe_publishable_key);
        com.stripe.Stripe.overrideApiBase(getString(R.string.stripe_api_base));
    }

    /**
     * The Facebook key hash of the app's signing certificate: Base64 of its SHA-1, "" when it
     * cannot be read.
     */
    public static String printKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder hashes = new StringBuilder();
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1 in the standard Java providers. Each certificate's digest is
                // Base64 encoded without line breaks and appended.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hashes.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
            return hashes.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
