/*
 * Builds the sign-up form for an e-mail that already has an account. It inflates the layout, fills
 * the e-mail from the user held by UserApi and locks that field, then wires the password box,
 * terms link, sign-in button and subscription check box. Text watchers turn edited fields back to
 * gray, and the e-mail watcher forwards each change to onEmailTextChanged. Clicks and check
 * changes go to abstract hooks, while the protected helpers let the subclass read the fields, show
 * the error line and mark fields in red.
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
 * UI class. All rules (if any, refer to {@link SignUpKlinkAccountFragment} )
 * must be implemented on protected abstract methods.
 */
abstract class SignUpKlinkAccountUiFragment extends BaseFragment {

    protected EditText mEmailEt;
    protected EditText mPasswordEt;
    /**
     * Protected flag that is true while text is written by code rather than typed, so an
     * onEmailTextChanged implementation can ignore the prefill; in this class it is true only from
     * the prefill to the end of onViewCreated.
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
            // Undoes the red set by mSetEmailError as soon as the text changes, so the error
            // colour lasts only until the next edit.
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
            // Same colour reset for the password box; no subclass hook is called for password
            // edits.
            mPasswordEt.setTextColor(getResources().getColor(R.color.dark_gray));
            mPasswordEt.setHintTextColor(getResources().getColor(R.color.light_gray));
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
        return inflater.inflate(R.layout.fragment_signup_klinkaccount, container, false);
    }

    /**
     * Initializes views and listeners.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailEt = (EditText) view.findViewById(R.id.signup_email_et);
        // The watcher is added before the prefill, so setText below fires it synchronously and
        // reaches onEmailTextChanged while mFlagDontChangeText is true.
        mEmailEt.addTextChangedListener(mEmailWatcher);
        mFlagDontChangeText = true;
        // Prefills only when the stored e-mail is non-empty; otherwise the field keeps whatever it
        // already held.
        if (!TextUtils.isEmpty(UserApi.getUser().getEmail())) {
            mEmailEt.setText(UserApi.getUser().getEmail());
        }
        mEmailEt.setMaxLines(1);
        // Non-focusable and disabled, so the e-mail can't be typed here and comes only from the
        // stored user.
        mEmailEt.setFocusable(false);
        mEmailEt.setEnabled(false);
        mErrorTv = (TextView) view.findViewById(R.id.signup_invalid_tv);
        mEventsSubscriptionCheckBox = (CheckBox) view.findViewById(R.id.checkBox1);
        mPasswordEt = (EditText) view.findViewById(R.id.signup_password_et);
        // Lets long passwords wrap instead of scrolling sideways.
        mPasswordEt.setHorizontallyScrolling(false);
        mPasswordEt.addTextChangedListener(mPasswordWatcher);
        TextView lTermsAndCond = (TextView) view.findViewById(R.id.signup_by_signing_terms_tv);
        // Html.fromHtml renders the label underlined so it reads like a link; taps go to
        // mOnTermsClicked.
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
        mEventsSubscriptionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("CHECK BOX VALUE", "---->" + isChecked);
                mOnEventsSubscriptionChanged(isChecked);
            }
        });
        mFlagDontChangeText = false;
        // Runs after the listener is attached, so a box that started checked reports false to the
        // subclass; an already unchecked box fires nothing.
        mEventsSubscriptionCheckBox.setChecked(false);
    }

    /**
     * Shows or hides error.
     */
    protected void mShowError(boolean pShow) {
        if (pShow) {
            mErrorTv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the error line's space, so hiding it doesn't shift
            // the form.
            mErrorTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets error text.
     */
    protected void mSetTextError(String pErrorText) {
        // Null or empty text falls back to a generic message, so the error line is never blank.
        if (!TextUtils.isEmpty(pErrorText)) {
            mErrorTv.setText(pErrorText);
        } else {
            mErrorTv.setText("Invalid entry");
        }
    }

    /**
     * Returns inputed e-mail.
     */
    protected String mGetEmail() {
        // Reads the live text; with the field disabled this is the prefilled value, or whatever
        // the field held if no stored e-mail existed.
        return mEmailEt.getEditableText().toString();
    }


    /**
     * Returns inputed password.
     */
    protected String mGetPassword() {
        return mPasswordEt.getEditableText().toString();
    }

    /**
     * Changes e-mail text's color to red.
     */
    protected void mSetEmailError() {
        // Colours both text and hint, so an empty field still shows the error; the e-mail watcher
        // turns both back to gray on the next change.
        mEmailEt.setTextColor(getResources().getColor(R.color.light_red));
        mEmailEt.setHintTextColor(getResources().getColor(R.color.light_red));
    }

    /**
     * Changes password text's color to red.
     */
    protected void mSetPasswordError() {
        // Cleared by the password watcher on the next edit of the box.
        mPasswordEt.setTextColor(getResources().getColor(R.color.light_red));
        mPasswordEt.setHintTextColor(getResources().getColor(R.color.light_red));
    }

    /**
     * Sign in button listener.
     */
    protected abstract void mOnSigninClicked();

    /**
     * Terms listener.
     */
    protected abstract void mOnTermsClicked();

    /**
     * Called whenever the e-mail text changes.
     */
    protected abstract void onEmailTextChanged();

    /**
     * Receives every change of the subscription check box, including the forced uncheck at the end
     * of onViewCreated.
     */
    protected abstract void mOnEventsSubscriptionChanged(boolean isChecked);


}
