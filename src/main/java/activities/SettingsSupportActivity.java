/*
 * Fills in the four support-menu hooks of SettingsSupportUiActivity; each opens one screen: order
 * history, tutorial, contact or legal terms. The base class wires the taps, so this class only
 * decides where they lead and registers screen analytics.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;

public class SettingsSupportActivity extends SettingsSupportUiActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);
    }

    @Override
    protected void mOnOrderHistoryPressed()
    {
        super.mOnOrderHistoryPressed();

        startActivity(new Intent(this, OrderHistoryActivity.class));
    }

    @Override
    protected void mOnTutorialPressed()
    {
        super.mOnTutorialPressed();

        startActivity(new Intent(this, TutorialActivity.class));
    }

    @Override
    protected void mOnContactPressed()
    {
        super.mOnContactPressed();

        startActivity(new Intent(this, ContactActivity.class));
    }

    @Override
    protected void mOnLegalPressed()
    {
        super.mOnLegalPressed();

        startActivity(new Intent(this, TermsActivity.class));
    }
}
