/*
 * Validates the new-account form and moves the sign-up wizard forward. On sign-in it checks the
 * e-mail, password length and confirmation, and either shows one error message with the bad fields
 * in red or saves the e-mail and password to the user from UserApi and advances the wizard to step
 * 4. onResume refills the form from that user, except right after the terms screen, which
 * mOnTermsClicked flags through mFlagFromTC. The subscription box writes its state straight to the
 * user's marketing opt-in.
 */
package fragments;

import activities.SignUpActivity;
import activities.TermsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import api.UserApi;

import utils.BLTextUtils;

/**
 * Class containing functions for signing up an e-mail that is not registered with a
 * Klink Account. E-mail and password confirmation is validated.
 */
public final class SignUpNonKlinkAccountFragment
        extends SignUpNonKlinkAccountUiFragment {

    /**
     * Compared case-insensitively with the entered e-mail at sign-in; while it is null, that
     * comparison is skipped.
     */
    private String mLastEmail;
    /**
     * Set when the terms screen is opened and cleared in the next onResume, so the typed passwords
     * survive the return.
     */
    private boolean mFlagFromTC;

    /**
     * LifeCycle.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupScreenAnalyticsFor(this);
    }

    @Override
    protected void mOnTermsClicked() {
        Intent intent = new Intent(getActivity(), TermsActivity.class);
        startActivity(intent);
        mFlagFromTC = true;
    }

    /**
     * LifeCycle
     */
    @Override
    public void onResume() {
        super.onResume();
        // Raised around the refill so onEmailTextChanged treats it as a programmatic change.
        mFlagDontChangeText = true;
        if (!TextUtils.isEmpty(UserApi.getUser().getEmail())) {
            mEmailEt.setText(UserApi.getUser().getEmail());
        }
        if (!mFlagFromTC) {
            // Passwords are restored from the user only on a normal resume; coming back from terms
            // keeps what was typed.
            mPasswordEt.setText(UserApi.getUser().getPassword());
            mPasswordConfirmEt.setText(UserApi.getUser().getPassword());
        }
        mFlagFromTC = false;
        mFlagDontChangeText = false;
    }

    /***
     *
     * Validates
     *
     */
    @Override
    protected void mOnSigninClicked() {

        // Held true for the whole check, so any text change it causes isn't treated as typing.
        mFlagDontChangeText = true;
        String email = mGetEmail();
        String password = mGetPassword();
        String passwordConfirm = mGetPasswordConfirm();
        ((SignUpActivity) getActivity()).mSetProgressWizard(3);

        // if the e-mail was already used or the data is invalid
        if (((mLastEmail != null) && (email.equalsIgnoreCase(mLastEmail)))
                || !BLTextUtils.isValidEmail(email)
                || TextUtils.isEmpty(password)
                || password.length() <= 5
                || !password.equals(passwordConfirm)) {

            // Reached only when every field is valid and the sole failure was an e-mail equal to
            // mLastEmail: the wizard jumps to step 4 if it never got there, otherwise it just
            // moves to the next page.
            if (BLTextUtils.isValidEmail(email) && !TextUtils.isEmpty(password) && password.length() > 5 && password.equals(passwordConfirm)) {
                // wizard is set to 4
                if (((SignUpActivity) getActivity()).mGetMaxProgress() < 4) {
                    ((SignUpActivity) getActivity()).mSetProgressWizardAndNext(4);
                } else {
                    ((SignUpActivity) getActivity()).mOnNextPage();
                }
            } else {
                ((SignUpActivity) getActivity()).mSetProgressWizard(3);
                // Same test as the outer length <= 5. Only one password message is set, in this
                // order; e.g. "abc" with an empty confirmation reports only the length.
                if (TextUtils.isEmpty(password) || password.length() < 6) {
                    mSetPasswordError();
                    mShowError(true);
                    mSetTextError("Password must contain at least 6 characters.");
                } else if (TextUtils.isEmpty(passwordConfirm)) {
                    mSetPasswordConfirmError();
                    mShowError(true);
                    mSetTextError("Confirm password field is empty.");
                } else if (!password.equals(passwordConfirm) && password.length() > 5) {
                    mSetPasswordConfirmError();
                    mShowError(true);
                    mSetTextError("Passwords do not match.");
                }
                // Checked last, so an invalid e-mail overwrites any password message; e.g.
                // password "abc" and e-mail "x" leave both fields red but show only "Invalid
                // e-mail address."
                if (!BLTextUtils.isValidEmail(email)) {
                    mSetEmailError();
                    mShowError(true);
                    mSetTextError("Invalid e-mail address.");
                }
            }
        } else {
            // All checks passed: hide the error and store the credentials on the user before
            // advancing.
            mShowError(false);
            UserApi.getUser().setEmail(email);
            UserApi.getUser().setPassword(password);
            // wizard is set to 4
            ((SignUpActivity) getActivity()).mSetProgressWizardAndNext(4);
        }
        mFlagDontChangeText = false;
    }

    /**
     * Compares the changed e-mail with the last one; the result is not used.
     */
    @Override
    protected void onEmailTextChanged() {
        if (!mFlagDontChangeText && (mLastEmail != null)) {
            mGetEmail().equalsIgnoreCase(mLastEmail);
        }
    }

    /***
     * Checks if event subscription Button is selected/changed
     */
    @Override
    protected void mOnEventsSubscriptionChanged(boolean isChecked) {
        Log.d("CHECK BOX VALUE in actual", "---->" + isChecked);
        // Stores the choice on the shared user object; nothing else is done with it here.
        UserApi.getUser().setMarketingOptIn(isChecked);
    }
}
