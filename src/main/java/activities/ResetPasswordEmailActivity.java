/*
 * Sends a password-reset request for the typed email, then moves to ForgotPasswordActivity once
 * the user acknowledges the server's message. The address is checked locally first. While the
 * request runs, the confirm button is disabled and a loading indicator is shown, and both
 * callbacks undo this. When ForgotPasswordActivity sets its static CLOSE_CALLING_ACTIVITY flag,
 * onResume clears it and finishes this screen.
 */
package activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import api.UserApi;

import models.FailureModel;
import models.ResetPasswordResponseModel;

import utils.AnalyticsManager;
import utils.BLTextUtils;

public class ResetPasswordEmailActivity extends ResetPasswordEmailUiActivity{

    private String mEmailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);
    }

    @Override
    protected void mOnConfirmPressed()
    {
        super.mOnConfirmPressed();

        // Kept in a field because the dialog's OK handler, which runs later, passes it on as the
        // email extra.
        mEmailAddress = mEmailEt.getEditableText().toString();

        if(BLTextUtils.isValidEmail(mEmailAddress))
        {
            AnalyticsManager.sendAnalyticsEvent(this, "Authentication", "Entered Reset Email");

            disableConfirmationButton();
            mShowLoading();
            // Clears any earlier error before the request; the failure callback turns it back on.
            mSetError(false);

            UserApi.resetPassword(mEmailAddress, new UserApi.OnResetPasswordListener() {
                @Override
                public void success(ResetPasswordResponseModel model) {
                    mHideLoading();
                    enableConfirmationButton();

                    new AlertDialog.Builder(ResetPasswordEmailActivity.this)
                        .setMessage(model.getMessage())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent forgotPasswordActivity = new Intent(ResetPasswordEmailActivity.this, ForgotPasswordActivity.class);
                                // Tells ForgotPasswordActivity which screen opened it, by simple
                                // class name.
                                forgotPasswordActivity.putExtra("CallingActivityName", ResetPasswordEmailActivity.class.getSimpleName());
                                forgotPasswordActivity.putExtra("email", mEmailAddress);
                                startActivity(forgotPasswordActivity);

                            }
                        }).create().show();
                }

                @Override
                public void failure(FailureModel fail) {
                    mHideLoading();
                    enableConfirmationButton();
                    mSetError(true);
                }
            });
        }
        else
        {
            // An invalid address sends no request and only shows the error state.
            mSetError(true);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (ForgotPasswordActivity.CLOSE_CALLING_ACTIVITY)
        {
            // The flag is reset before finishing so that a later visit to this screen is not
            // closed at once.
            ForgotPasswordActivity.CLOSE_CALLING_ACTIVITY = false;

            this.finish();
        }
    }


}
