// Stand-in for card.io's camera card scanner (a device; the served SDK fails verification under
// Robolectric). It scans nothing: it closes at once with RESULT_CANCELED, as when the user backs out.
package io.card.payment;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;

public class CardIOActivity extends Activity {
    public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
    public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
    public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
    public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

    public static boolean canReadCardWithCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
