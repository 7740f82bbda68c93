/*
 * Builds the reset-password screen. onCreate inflates the layout, finds the close icon, email
 * field, error text and confirm button, and wires the icon to finish and the button to
 * mOnConfirmPressed, which is empty here and overridden by the subclass. mSetError switches the
 * field between an error look and a normal one. The enable and disable helpers let the subclass
 * block repeated taps during a request.
 */
package activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galvemex.budlight.R;

import views.BLButton;
import views.BLEditText;
import views.BLTextView;

/**
 * Suppresses the lint warning for the toUpperCase call without a locale on the button label.
 */
@SuppressLint("DefaultLocale")
public class ResetPasswordEmailUiActivity extends BaseActivity {

    protected ImageView mCloseIv;
    protected BLEditText mEmailEt;
    protected BLButton mConfirmBtn;
    protected BLTextView mErrorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_email);

        mCloseIv = (ImageView) findViewById(R.id.top_view_close_iv);
        mEmailEt = (BLEditText) findViewById(R.id.activity_reset_pass_email_et);
        mErrorTv = (BLTextView) findViewById(R.id.activity_reset_password_email_error_tv);
        mConfirmBtn = (BLButton) findViewById(R.id.activity_reset_pass_email_confirm_button);
        mConfirmBtn.setText(getResources().getString(R.string.ResetPassword).toUpperCase());

        // Starts in the non-error state, so the error text stays hidden until a failed check.
        mSetError(false);

        mCloseIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mOnConfirmPressed();
            }
        });
    }

    protected void mOnConfirmPressed()
    {

    }

    public void enableConfirmationButton()
    {
        mConfirmBtn.setEnabled(true);
    }

    public void disableConfirmationButton()
    {
        mConfirmBtn.setEnabled(false);
    }

    protected void mSetError(boolean error)
    {
        if(error)
        {
            mErrorTv.setVisibility(View.VISIBLE);
            // The error state colours both the typed text and the hint red and shows the message;
            // the else branch hides the message and restores black for both.
            mEmailEt.setTextColor(Color.RED);
            mEmailEt.setHintTextColor(Color.RED);

        }
        else
        {
            mErrorTv.setVisibility(View.GONE);
            mEmailEt.setTextColor(getResources().getColor(android.R.color.black));
            mEmailEt.setHintTextColor(getResources().getColor(android.R.color.black));

        }
    }


}
