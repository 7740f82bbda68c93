/*
 * Handles the promotions screen's confirm action. An empty promo field shows a dialog and keeps
 * the screen open; otherwise the code is stored and the activity finishes. Screen analytics are
 * registered after the base layout is set up.
 */
package activities;

import android.os.Bundle;

import com.galvemex.budlight.R;

import global.PopDialog;

public class PromotionsActivity extends PromotionsUiActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);
    }

    @Override
    protected void onConfirmButtonPressed()
    {
        if(isEditTextEmpty()) // Check if EditText is empty
        {
            // The 1 and null arguments are passed as they stand to PopDialog.
            PopDialog.showDialog(this, getString(R.string.empty_field_title), getString(R.string.empty_field), 1, null);
        }
        else
        {
            savePromoCodeToStorageGlobal(); // String into storage global
            this.finish();
        }

    }


}
