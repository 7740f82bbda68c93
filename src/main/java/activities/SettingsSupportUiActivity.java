/*
 * Builds the support-settings screen. onCreate finds the back icon, four menu rows and a version
 * label, and shows the app's version name. It wires each row to a hook method that is empty here,
 * for a subclass to override, and the back icon just finishes the activity. Used on its own, this
 * class shows a menu whose rows do nothing when tapped.
 */
package activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

public class SettingsSupportUiActivity extends BaseActivity
{

    protected ImageView mBackIv;

    protected TextView mOrderHistoryTv;
    protected TextView mTutorialTv;
    protected TextView mContactTv;
    protected TextView mLegalTv;
    protected TextView mVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_support);

        mBackIv = (ImageView) findViewById(R.id.top_view_back_iv);
        mOrderHistoryTv = (TextView) findViewById(R.id.activity_settings_support_order_history_tv);
        mTutorialTv = (TextView) findViewById(R.id.activity_settings_support_tutorial_tv);
        mContactTv = (TextView) findViewById(R.id.activity_settings_support_contact_tv);
        mLegalTv = (TextView) findViewById(R.id.activity_settings_support_legal_tv);
        mVersionTv = (TextView) findViewById(R.id.activity_settings_support_version_tv);

        // getPackageInfo is asked about the app's own package; if it throws, pInfo stays null and
        // the label is emptied below.
        PackageInfo pInfo = null;
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (pInfo != null)
        {
            // A versionName of 2.1 is shown as "v 2.1".
            mVersionTv.setText("v " + pInfo.versionName);
        }
        else
        {
            // Clears the label when no package info could be read.
            mVersionTv.setText("");
        }

        mBackIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Each row forwards to its own hook, so subclasses override the hooks rather than setting
        // their own listeners.
        mOrderHistoryTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnOrderHistoryPressed();
            }
        });

        mTutorialTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnTutorialPressed();
            }
        });

        mContactTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnContactPressed();
            }
        });

        mLegalTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnLegalPressed();
            }
        });
    }

    /**
     * Empty by default; SettingsSupportActivity calls super and then starts the matching screen.
     */
    protected void mOnOrderHistoryPressed()
    {

    }

    protected void mOnTutorialPressed()
    {

    }

    protected void mOnContactPressed()
    {

    }

    protected void mOnLegalPressed()
    {

    }


}
