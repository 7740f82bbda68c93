/*
 * Handles the settings menu. Each list position opens a sub-screen, and the last one asks for
 * confirmation and then signs out. onCreate sets the cans/bottles toggle from the stored user, and
 * mOnCans saves a changed preference and logs an analytics event once the save succeeds. Sign-out
 * sets REQUEST_SETTINGS as the result, finishes this screen and starts SplashActivity with a
 * logout flag.
 */
package activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import api.UserApi;

import models.CansOrBottlesEnum;
import models.FailureModel;
import models.UserModel;

import utils.AnalyticsManager;

/**
 *  A class for Settings screen
 */
public final class SettingsActivity extends SettingsUiActivity
{
    private static final String TAG = SettingsActivity.class.getSimpleName();
    public static boolean CLOSE_CALLING_ACTIVITY = false;

    private static final int REMOVED_ITEM = 1;

    /**
     * Positions in the settings list; onItemClick relies on the list's row order matching these
     * values, so a tap on row 1 opens PaymentActivity. Any other position falls through the switch
     * and does nothing.
     */
    private static final int PROFILE      = 0;
    private static final int PAYMENT      = 1;
    private static final int SUPPORT      = 2;
    private static final int ABOUT        = 3;
    private static final int SIGN_OUT     = 4;

    /**
     * Held so the anonymous save listener has a Context for its analytics call.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);

        // The toggle's initial state comes from the user's cans flag as UserApi.getUser returns
        // it.
        setToggle(UserApi.getUser().isCans());

        mContext = this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (position)
        {
        case PROFILE:

            Intent editProfileIntent = new Intent(this, EditProfileActivity.class);
            startActivity(editProfileIntent);
            break;

        case PAYMENT:

            Intent paymentIntent = new Intent(this, PaymentActivity.class);
            startActivity(paymentIntent);

            break;

        case SUPPORT:

            Intent intentSupport = new Intent(this, SettingsSupportActivity.class);
            startActivity(intentSupport);
            break;

        case ABOUT:

            Intent intentAbout = new Intent(this, AboutActivity.class);
            startActivity(intentAbout);

            break;

        case SIGN_OUT:

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to log out?")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Logout is called only when the user has an email; the result, finish
                            // and splash restart happen either way.
                            if (UserApi.getUser().getEmail() != null)
                            {
                                UserApi.logout();
                            }

                            // The launching activity receives REQUEST_SETTINGS as the result code.
                            SettingsActivity.this.setResult(MainActivity.REQUEST_SETTINGS);
                            finish();

                            // After finishing, SplashActivity is started with a logout extra of
                            // true.
                            Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                            intent.putExtra("logout", true);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .create();

            alertDialog.show();

            break;
        }
    }

    @Override
    protected void mOnCans(final boolean cans)
    {
        Log.i(TAG, "inside mOnCans");
        // setCans is applied to the object that UserApi.getUser returns, and that same object is
        // passed to saveUser; the failure callback only logs and does not revert the flag or the
        // toggle.
        final UserModel user = UserApi.getUser();
        user.setCans(cans);

        UserApi.saveUser(user, new UserApi.OnSaveUserListener()
        {
            @Override
            public void success(UserModel model)
            {
                Log.i(TAG, "inside success");
                // Records the chosen container as CANS or BOTTLES through the enum's toString.
                AnalyticsManager.sendAnalyticsEvent(mContext, "Settings", "Selected Container Preference",
                        cans ? CansOrBottlesEnum.CANS.toString() : CansOrBottlesEnum.BOTTLES.toString());
            }

            @Override
            public void failure(FailureModel fail)
            {
                Log.e(TAG, "failure = " + fail.getMessage());
            }
        });
    }

}
