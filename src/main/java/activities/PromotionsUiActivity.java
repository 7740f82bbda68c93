/*
 * Lays out the promotions screen with a back bar, a promo-code field and a confirm button, and
 * routes the button's click to the abstract onConfirmButtonPressed. Subclasses use isEditTextEmpty
 * and savePromoCodeToStorageGlobal to check and persist the entered text.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

import global.StorageGlobal;

/**
 *  A class for Promotions screen
 */
public abstract class PromotionsUiActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView mBackIv;
    private View mNavigationView;
    private TextView mTitleTextView;
    private EditText mPromoEditText;
    private Button mConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Unlike the other screens here, the content view and views are set up before
        // super.onCreate runs.
        setContentView(R.layout.activity_promotions);
        initUI();
        super.onCreate(savedInstanceState);


    }

    /**
     *  Initialize layout on screen
     */
    private void initUI()
    {
        mNavigationView = findViewById(R.id.promotions_include_back_bar);

        mBackIv = (ImageView)mNavigationView.findViewById(R.id.top_view_back_iv);
        mBackIv.setOnClickListener(backOnClickListener);

        mTitleTextView = (TextView)mNavigationView.findViewById(R.id.top_view_title_tv);
        mTitleTextView.setText(getString(R.string.title_promotions));

        mPromoEditText = (EditText)findViewById(R.id.promotions_et_promo);

        mConfirmButton = (Button)findViewById(R.id.promotions_btn_confirm);
        mConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the confirm button is handled here; the back arrow uses BaseActivity's
            // backOnClickListener instead.
            case R.id.promotions_btn_confirm:
                onConfirmButtonPressed();
                break;
        }
    }

    protected boolean isEditTextEmpty()
    {
        // Only an exactly empty string counts, so input of just spaces is treated as a code and
        // saved.
        return mPromoEditText.getText().toString().equals("");
    }

    protected void savePromoCodeToStorageGlobal()
    {
        // Stored under the STAG_SAVED_PROMOCODE key, which any reader of the code must use as
        // well.
        StorageGlobal.setString("STAG_SAVED_PROMOCODE", mPromoEditText.getText().toString());
    }

    protected abstract void onConfirmButtonPressed();
}
