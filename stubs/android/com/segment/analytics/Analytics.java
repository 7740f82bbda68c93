// Stand-in for Segment's analytics client (no served version has Properties.putId): records each
// call in the log instead of sending it.
package com.segment.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics sInstance;

    public static synchronized Analytics with(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void track(String event, Properties properties) {
        Log.i(TAG, "track " + event + " " + properties);
    }

    public void screen(String category, String name) {
        Log.i(TAG, "screen " + category + " " + name);
    }

    public void identify(String userId, Traits traits, Options options) {
        Log.i(TAG, "identify " + userId + " " + traits + " " + options);
    }
}
