// Stand-in for the Carnival push SDK (not served here): an IntentService that turns each received
// push intent into generateNotification(context, extras, message), as the SDK's receiver does.
package com.carnival.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            generateNotification(this, extras, extras.getString("message"));
        }
    }

    public void generateNotification(Context context, Bundle extras, String message) {
    }
}
