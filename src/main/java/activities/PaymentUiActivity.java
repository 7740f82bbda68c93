/*
 * Sets up the payment screen's layout and top bar, registering the activity itself as the back
 * arrow's click listener so the subclass's onClick handles it. Subclasses supply the two fragment
 * launchers. The hide, show and title helpers work only after onCreate has found the views.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

abstract public class PaymentUiActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView mBackIv;
    private View mNavigationView;
    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initUI();

    }




    /**
     *  Initialize layout on screen
     */
    private void initUI()
    {
        mNavigationView = findViewById(R.id.payment_include_back_bar);

        mBackIv = (ImageView)mNavigationView.findViewById(R.id.top_view_back_iv);
        mBackIv.setOnClickListener(this);

        mTitleTextView = (TextView)mNavigationView.findViewById(R.id.top_view_title_tv);
    }



    /**
     * Package-private abstract hooks; PaymentActivity implements them with wider access.
     */
    abstract void launchPaymentSummaryFragment();

    abstract void launchAddCardFragment();

    protected void hideBackButton()
    {
        // INVISIBLE rather than GONE keeps the arrow's space in the bar layout.
        mBackIv.setVisibility(View.INVISIBLE);
    }

    protected void showBackButton()
    {
        mBackIv.setVisibility(View.VISIBLE);
    }

    protected void changeTitleText(String title)
    {
        mTitleTextView.setText(title);
    }
}
