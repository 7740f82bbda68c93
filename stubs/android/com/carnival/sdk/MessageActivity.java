// Stand-in for the Carnival push SDK's MessageActivity (not served here): a plain screen.
package com.carnival.sdk;

import android.app.Activity;

public class MessageActivity extends Activity {
}
