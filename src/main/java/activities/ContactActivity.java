/*
 * Adds screen analytics to the contact screen that its parent class builds.
 */
package activities;

import android.os.Bundle;

public class ContactActivity extends ContactUiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);
    }
}
