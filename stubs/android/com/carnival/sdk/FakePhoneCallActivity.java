// Stand-in for the Carnival push SDK's FakePhoneCallActivity (not served here): a plain screen.
package com.carnival.sdk;

import android.app.Activity;

public class FakePhoneCallActivity extends Activity {
}
