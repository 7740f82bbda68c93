/*
 * Runs the payment flow inside one content container. onCreate shows the payment summary fragment,
 * and launchAddCardFragment swaps in the add-card fragment on the back stack. A card-scan result
 * comes back through onActivityResult with MY_SCAN_REQUEST_CODE and is pushed into the add-card
 * fragment, after which its confirm button is re-evaluated; the same happens whenever the keyboard
 * hides. The back arrow wired in PaymentUiActivity calls onBackPressed, which pops the add-card
 * step.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import api.UserApi;

import com.galvemex.budlight.R;

import fragments.AddCardFragment;
import fragments.PaymentSummaryFragment;

import io.card.payment.CreditCard;

import java.util.Calendar;

import models.UserModel;

public class PaymentActivity extends PaymentUiActivity
{
    private static final String TAG = PaymentActivity.class.getSimpleName();
    /**
     * Request code expected for the card-scan result; onActivityResult ignores results with any
     * other code.
     */
    public static final int MY_SCAN_REQUEST_CODE = 21;

    /**
     * Held as a plain Fragment and cast to AddCardFragment wherever it is used; it is null until
     * launchAddCardFragment runs.
     */
    private Fragment mAddCardFragment;

    /**
     * Obtained during construction and reused by both launch methods.
     */
    private FragmentManager mFragmentManager = getSupportFragmentManager();

    private UserModel mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        launchPaymentSummaryFragment();



        // mUser is set to the model that fromJSON builds from the current user's JSON, with toJson
        // called with false.
        mUser = UserModel.fromJSON(UserApi.getUser().toJson(false));

    }

    public UserModel getmUser()
    {
        return mUser;
    }

    public void setmUser(UserModel mUser)
    {
        this.mUser = mUser;
    }

    @Override
    protected void mOnKeyboardHide()
    {
        super.mOnKeyboardHide();

        // The field is cast without a null check, so this path assumes launchAddCardFragment has
        // already run; the confirm button is then enabled or disabled to match the fragment's own
        // validation.
        if(((AddCardFragment)mAddCardFragment).validateForEnableConfirm())
        {
            ((AddCardFragment)mAddCardFragment).enableConfirmationButton();
        }
        else
        {
            ((AddCardFragment)mAddCardFragment).disableConfirmationButton();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "inside onActivityResult");
        if (requestCode == MY_SCAN_REQUEST_CODE)
        {
            // The extra key is the one the card-scan library uses for its CreditCard result; a
            // missing intent or a missing extra only logs an error.
            if (data != null  &&  data.hasExtra("io.card.payment.scanResult"))
            {
                Log.i(TAG, "inside onActivityResult");
                CreditCard scanResult = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");

                // If the add-card fragment was never created, the scan result is dropped without
                // any message to the user.
                if (mAddCardFragment != null)
                {
                    Log.i(TAG, "mAddCardFragment != null");
                    ((AddCardFragment)mAddCardFragment).setRealCardNumber(scanResult.getFormattedCardNumber());

                    // First day of the scanned expiry month
                    Calendar expDate = Calendar.getInstance();
                    expDate.set(Calendar.DAY_OF_MONTH, 1);
                    // Calendar months are zero-based, so a scanned expiryMonth of 3 becomes
                    // Calendar.MONTH 2. Fixing day 1 keeps a current date like the 31st from
                    // pushing a 30-day month into the next one.
                    expDate.set(Calendar.MONTH, scanResult.expiryMonth - 1);
                    expDate.set(Calendar.YEAR, scanResult.expiryYear);

                    ((AddCardFragment)mAddCardFragment).setmCardExpDate(expDate);

                    ((AddCardFragment)mAddCardFragment).mSetExpireDate(scanResult.expiryMonth, scanResult.expiryYear);

                    // Re-runs the same validation as mOnKeyboardHide now that the card number and
                    // expiry are filled in.
                    if(((AddCardFragment)mAddCardFragment).validateForEnableConfirm())
                    {
                        ((AddCardFragment)mAddCardFragment).enableConfirmationButton();
                    }
                    else
                    {
                        ((AddCardFragment)mAddCardFragment).disableConfirmationButton();
                    }
                }
            }
            else
            {
                Log.e(TAG, "data = null or doesn't have any extras!");
            }
        }
    }

    protected void launchPaymentSummaryFragment()
    {
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        ft.replace(R.id.payment_rl_content, new PaymentSummaryFragment());

        ft.commit();
    }

    public void launchAddCardFragment()
    {
        Log.i(TAG, "inside launchAddCardFragment");

        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Looks up an existing fragment by tag before creating a new one.
        mAddCardFragment = mFragmentManager.findFragmentByTag("add_card_fragment");

        if(mAddCardFragment == null)
        {
            mAddCardFragment = new AddCardFragment();
        }

        // A fragment that is already added is only shown; otherwise it replaces whatever occupies
        // the content container.
        if(mAddCardFragment.isAdded())
        {
            ft.show(mAddCardFragment);
        }
        else
        {
            ft.replace(R.id.payment_rl_content, mAddCardFragment);
        }

        // Putting this step on the back stack means onBackPressed, called from onClick, returns to
        // the previous fragment instead of leaving the activity.
        ft.addToBackStack("add_card_fragment");

        ft.commit();
    }

    /**
     * These pass-through overrides widen the base class's protected helpers to public, so code
     * holding a PaymentActivity can call them.
     */
    @Override
    public void showBackButton()
    {
        super.showBackButton();
    }

    /**
     * Handles the back arrow, for which PaymentUiActivity.initUI registers this activity as the
     * listener; the clicked view is not checked.
     */
    @Override
    public void onClick(View v)
    {
        onBackPressed();
    }

    @Override
    public void hideBackButton()
    {
        super.hideBackButton();
    }

    @Override
    public void changeTitleText(String title)
    {
        super.changeTitleText(title);
    }
}
