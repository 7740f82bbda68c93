/*
 * Login screen UI layer. onCreate inflates the login layout and binds the email, password, error,
 * back and forgot-password views. It wires their listeners to overridable hooks (mValidateLogin,
 * mSetScreenState, mForgotPasswordPressed), whose bodies here are empty, so a subclass supplies
 * the behaviour. A shared text watcher on both fields resets their colour on each edit. A global
 * layout listener on the main view tracks whether the soft keyboard is open; onPause removes it,
 * and onResume removes it and then adds it again, so only one stays registered.
 */
package activities;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

import views.BLEditText;
import views.BLTextView;

// Purpose of this class is to avoid having to look through all the code interspersed with code that
// changes how the user interacts with the UI.
abstract class LoginUiActivity extends BaseActivity {

    protected ImageView mBackIv;
    protected BLTextView mErrorTv;
    protected BLTextView mForgotPasswordTv;
    protected BLEditText mEmailEt, mPasswordEt;

    private View view;
    private boolean isKeyboardShown;
    private int previousHeightDiff;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    /**
     * Attached to both the email and password fields, so typing in either one turns the text of
     * both back to black, clearing any colour a subclass set on them.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mEmailEt.setTextColor(Color.BLACK);
            mPasswordEt.setTextColor(Color.BLACK);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    protected enum ScreenStates {
        STATE_OK,
        STATE_EMPTY_EMAIL,
        STATE_EMPTY_PASSWORD,
        STATE_INVALID_EMAIL,
        STATE_LOGIN_FAILED
    }

    // Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mBackIv = (ImageView) findViewById(R.id.top_view_back_iv);
        mErrorTv = (BLTextView) findViewById(R.id.activity_login_error_tv);
        mEmailEt = (BLEditText) findViewById(R.id.activity_login_email_et);
        mPasswordEt = (BLEditText) findViewById(R.id.activity_login_password_et);

        view = findViewById(R.id.main);
        initLayoutListener();

        mForgotPasswordTv = (BLTextView) findViewById(R.id.activity_login_forgot_tv);
        // ORs the underline flag into the existing paint flags so flags already set on the view
        // are kept.
        mForgotPasswordTv.setPaintFlags(mForgotPasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Runs after the views are bound, so a subclass override of mSetScreenState can already
        // reach them.
        mSetScreenState(ScreenStates.STATE_OK);

        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.CLOSE_CALLING_ACTIVITY = false;
                finish();
            }
        });
        mPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mValidateLogin();
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling of the Done key still runs after validation.
                return false;
            }
        });
        mPasswordEt.addTextChangedListener(mTextWatcher);
        mEmailEt.addTextChangedListener(mTextWatcher);

        mForgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForgotPasswordPressed();
            }
        });
    }

    // Tracks whether the soft keyboard is shown from the difference between root and content height
    private void initLayoutListener() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height the content view lacks compared with the root view; e.g. a 1920-pixel
                // root with a 1200-pixel view gives 720, which is over 100 and counts as keyboard
                // shown.
                int heightDiff = view.getRootView().getHeight() - view.getHeight();
                // Only recomputes when the difference changes, since global layout fires on every
                // layout pass.
                if (heightDiff != previousHeightDiff) {
                    previousHeightDiff = heightDiff;
                    isKeyboardShown = heightDiff > 100;
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void removeLayoutObserver() {
        if (Build.VERSION.SDK_INT >= 16) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public void onPause() {
        removeLayoutObserver();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The listener from onCreate is replaced, not kept beside the new one.
        removeLayoutObserver();
        // Removal has to come before this call because initLayoutListener overwrites the
        // layoutListener field, after which the earlier listener could no longer be unregistered.
        initLayoutListener();
        super.onResume();
    }
    ///////////////////
    // Interface
    ///////////////////
    protected void mValidateLogin() {

    }

    /**
     * These hooks do nothing by default; a subclass overrides those it needs, and onCreate already
     * routes the Done key, the initial state and the forgot-password tap to them.
     */
    protected void mLogin() {

    }

    protected void mSetScreenState(ScreenStates state) {

    }

    protected void mForgotPasswordPressed() {

    }
}
