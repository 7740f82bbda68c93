/*
 * Adds screen analytics to the about screen that its parent class builds.
 */
package activities;

import android.os.Bundle;

public class AboutActivity extends AboutUiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);
    }
}
