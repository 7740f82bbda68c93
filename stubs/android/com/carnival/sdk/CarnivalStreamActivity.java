// Stand-in for the Carnival push SDK's CarnivalStreamActivity (not served here): a plain screen.
package com.carnival.sdk;

import android.app.Activity;

public class CarnivalStreamActivity extends Activity {
}
