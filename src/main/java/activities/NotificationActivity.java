/*
 * Concrete notification screen: stores the URL from storage before the parent's onCreate builds
 * the web view, registers screen analytics, and finishes on close.
 */
package activities;

import android.os.Bundle;

import global.StorageGlobal;

public class NotificationActivity extends NotificationUiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWebViewUrl(StorageGlobal.getStringFromKey("notification_received"));
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);
    }

    // Interface
    @Override
    protected void onCloseButtonPressed() {
        finish();
    }
}
