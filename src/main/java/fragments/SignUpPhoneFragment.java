/*
 * Handles the phone step of sign-up. onStart shows a phone already stored on the user from
 * UserApi, and mValidatePhone either saves a valid number, sends an analytics event and moves the
 * wizard from step 5 to 6, or shows the error and keeps step 5.
 */
package fragments;

import activities.SignUpActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;

import api.UserApi;

import utils.AnalyticsManager;
import utils.BLTextUtils;

/**
 * Fragment used during registration of a phone to a KLINK account
 */
public class SignUpPhoneFragment extends SignUpPhoneUiFragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupScreenAnalyticsFor(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        String phone = UserApi.getUser().getPhone();
        if (phone != null) {
            // Detaches the superclass's phone watcher and switches to plain text input before the
            // fill, so the stored number isn't passed through that watcher.
            mPhoneEt.removeTextChangedListener(mPhoneTextWatcher);
            mPhoneEt.setInputType(InputType.TYPE_CLASS_TEXT);
            mPhoneEt.setText(phone);
        }
    }

    @Override
    protected void onPhoneTextChanged() {
    }

    @Override
    protected void mValidatePhone() {
        super.mValidatePhone();
        // Validates the current text after the superclass's own validation step has run.
        boolean isValidPhoneNumber = BLTextUtils.isValidPhoneNumber(mPhoneEt.getEditableText().toString());
        if (isValidPhoneNumber) {
            mSetError(false);
            ((SignUpActivity) getActivity()).mSetProgressWizard(5);

            AnalyticsManager.sendAnalyticsEvent(getActivity(),
                    "Authentication", "Entered Phone Number");

            // The number is stored only after it passes validation.
            UserApi.getUser().setPhone(mPhoneEt.getEditableText().toString());
            ((SignUpActivity) getActivity()).mSetProgressWizardAndNext(6);
        } else {
            mSetError(true);
            ((SignUpActivity) getActivity()).mSetProgressWizard(5);
        }
    }
}
