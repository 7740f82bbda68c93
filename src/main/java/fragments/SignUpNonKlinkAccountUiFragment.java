/*
 * Builds the form for signing up an e-mail with a new password. It inflates the layout, fills the
 * e-mail from the user held by UserApi and locks it, then wires the password and confirmation
 * boxes, terms link, sign-in button and subscription check box. One shared password watcher
 * returns both password boxes to gray on any edit, and the e-mail watcher does the same for the
 * e-mail before calling onEmailTextChanged. Each click or check change is forwarded to an abstract
 * hook, and the subclass reads the fields through the getters and reports errors with the
 * red-colouring helpers and the error line.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import api.UserApi;

import com.galvemex.budlight.R;

/**
 * UI class. All rules (if any, refer to {@link SignUpNonKlinkAccountFragment} )
 * must be implemented on protected abstract methods.
 */
abstract class SignUpNonKlinkAccountUiFragment extends BaseFragment {

    protected EditText mEmailEt;
    protected EditText mPasswordEt;
    /**
     * Second password box; the subclass compares its text with mPasswordEt at sign-in.
     */
    protected EditText mPasswordConfirmEt;
    /**
     * True while text is written by code rather than typed; here it spans the e-mail prefill in
     * onViewCreated, and the subclass raises it around its own refills.
     */
    protected boolean mFlagDontChangeText = false;
    CheckBox mEventsSubscriptionCheckBox;
    private TextView mErrorTv;

    /**
     * Resets the e-mail colours while typing and notifies the subclass.
     */
    private TextWatcher mEmailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Notifies the subclass even during a prefill, so the hook must check
            // mFlagDontChangeText itself.
            mEmailEt.setTextColor(getResources().getColor(R.color.dark_gray));
            mEmailEt.setHintTextColor(getResources().getColor(R.color.light_gray));
            onEmailTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private TextWatcher mPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Registered on both password boxes, so editing either one clears the red on both; the
            // error line stays visible until mShowError(false).
            mPasswordEt.setTextColor(getResources().getColor(R.color.dark_gray));
            mPasswordEt.setHintTextColor(getResources().getColor(R.color.light_gray));
            mPasswordConfirmEt.setTextColor(getResources().getColor(R.color.dark_gray));
            mPasswordConfirmEt.setHintTextColor(getResources().getColor(R.color.light_gray));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Inflates layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_nonklinkaccount, container, false);
    }

    /**
     * Initializes views and listeners.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmailEt = (EditText) view.findViewById(R.id.signup_email_et);
        mEmailEt.addTextChangedListener(mEmailWatcher);
        // Raised after the watcher is attached, so the prefill below reaches onEmailTextChanged
        // with the flag set.
        mFlagDontChangeText = true;
        if (!TextUtils.isEmpty(UserApi.getUser().getEmail())) {
            mEmailEt.setText(UserApi.getUser().getEmail());
        }
        mEmailEt.setMaxLines(1);
        // Non-focusable and disabled: the e-mail can't be typed here and comes from the stored
        // user.
        mEmailEt.setFocusable(false);
        mEmailEt.setEnabled(false);
        mEventsSubscriptionCheckBox = (CheckBox) view.findViewById(R.id.checkBox1);
        // Attached before the final setChecked(false), so that call reports an uncheck to the
        // subclass when the box started checked.
        mEventsSubscriptionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("CHECK BOX VALUE", "---->" + isChecked);
                mOnEventsSubscriptionChanged( isChecked);
            }
        });
        mErrorTv = (TextView) view.findViewById(R.id.signup_invalid_tv);
        mPasswordEt = (EditText) view.findViewById(R.id.signup_password_et);
        // Lets long passwords wrap rather than scroll sideways; the confirmation box gets the same
        // setting.
        mPasswordEt.setHorizontallyScrolling(false);
        mPasswordConfirmEt = (EditText) view.findViewById(R.id.signup_confirmpassword_et);
        mPasswordConfirmEt.setHorizontallyScrolling(false);
        // Both password boxes share this one watcher instance.
        mPasswordEt.addTextChangedListener(mPasswordWatcher);
        mPasswordConfirmEt.addTextChangedListener(mPasswordWatcher);
        TextView lTermsAndCond = (TextView) view.findViewById(R.id.signup_by_signing_terms_tv);
        // Html.fromHtml renders the label underlined, like a link.
        lTermsAndCond.setText(Html.fromHtml("<u>Terms & Conditions</u>"));
        lTermsAndCond.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnTermsClicked();
            }
        });
        view.findViewById(R.id.signup_signin_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnSigninClicked();
            }
        });
        mFlagDontChangeText = false;
        // Forces the box unchecked on each view creation; the listener fires only if it was
        // checked.
        mEventsSubscriptionCheckBox.setChecked(false);
    }

    /**
     * Shows or hides error.
     */
    protected void mShowError(boolean pShow) {
        if (pShow) {
            mErrorTv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the error line's space, so the form doesn't move when it is hidden.
            mErrorTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns inputed e-mail.
     */
    protected String mGetEmail() {
        return mEmailEt.getEditableText().toString();
    }

    /**
     * Returns inputed password.
     */
    protected String mGetPassword() {
        return mPasswordEt.getEditableText().toString();
    }

    /**
     * Returns password confirmation.
     */
    protected String mGetPasswordConfirm() {
        // Returns the raw text, possibly empty; the subclass treats empty as its own error case.
        return mPasswordConfirmEt.getEditableText().toString();
    }

    /**
     * Sets error text.
     */
    protected void mSetTextError(String pErrorText) {
        // Null or empty text falls back to "Invalid entry", so the line is never blank.
        if (!TextUtils.isEmpty(pErrorText)) {
            mErrorTv.setText(pErrorText);
        } else {
            mErrorTv.setText("Invalid entry");
        }
    }

    /**
     * Changes Color to RED for all invalid E-MAIL message.
     */
    protected void mSetEmailError() {
        // The hint turns red too, so an empty field still shows the error; the e-mail watcher
        // clears it on the next change.
        mEmailEt.setTextColor(getResources().getColor(R.color.light_red));
        mEmailEt.setHintTextColor(getResources().getColor(R.color.light_red));
    }

    /**
     * Changes Color to RED for all invalid Password message.
     */
    protected void mSetPasswordError() {
        mPasswordEt.setTextColor(getResources().getColor(R.color.light_red));
        mPasswordEt.setHintTextColor(getResources().getColor(R.color.light_red));
    }

    /**
     * Changes Color to RED for all invalid confirm password message.
     */
    protected void mSetPasswordConfirmError() {
        // Cleared by the shared password watcher when either password box changes.
        mPasswordConfirmEt.setTextColor(getResources().getColor(R.color.light_red));
        mPasswordConfirmEt.setHintTextColor(getResources().getColor(R.color.light_red));
    }

    /**
     * Sign in button listener.
     */
    protected abstract void mOnSigninClicked();

    /**
     * Called with the new state on each change of the subscription check box.
     */
    protected abstract void mOnEventsSubscriptionChanged(boolean isSelected);

    /**
     * Called whenever the e-mail text changes.
     */
    protected abstract void onEmailTextChanged();

    /**
     * Terms listener.
     */
    protected abstract void mOnTermsClicked();


}
