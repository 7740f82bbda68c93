package activities;

import adapters.SignUpPagerAdapter;

import android.app.Service;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.galvemex.budlight.R;

/**
 * Activity responsible for letting the user carry on with the registration
 * process.
 */
abstract class SignUpUiActivity extends BaseActivity {

    /** The view pager */
    private ViewPager mPager;
    /** The page adapter for the ViewPager */
    protected PagerAdapter mPagerAdapter;

    /** The bullet view for the first screen. */
    private ImageView mBullet1;
    /** The bullet view for the second screen. */
    private ImageView mBullet2;
    /** The bullet view for the third screen. */
    private ImageView mBullet3;
    /** The bullet view for the fourth screen. */
    private ImageView mBullet4;
    /** The bullet view for the fifth screen. */
    private ImageView mBullet5;
    /** The bullet view for the sixth screen. */
    private ImageView mBullet6;

    @Override
    protected void onResume() {
        super.onResume();

        // Only a focused view supplies a window token for dismissing the keyboard; with nothing
        // focused the step is skipped.
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager mgr = (InputMethodManager) v.getContext()
                    .getSystemService(Service.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the content view.
        setContentView(R.layout.activity_signup);

        // get the ViewPager and set it's PagerAdapter so that it can display
        // items
        mPager = (ViewPager) findViewById(R.id.pager);
        // getCurrentFragmentName casts this field to SignUpPagerAdapter, so it must keep holding
        // that type.
        mPagerAdapter = new SignUpPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Looks for the bullets
        mBullet1 = (ImageView) findViewById(R.id.signup_dot1);
        // Each id must exist in activity_signup; a missing one leaves a null field that fails on
        // the first page selection.
        mBullet2 = (ImageView) findViewById(R.id.signup_dot2);
        mBullet3 = (ImageView) findViewById(R.id.signup_dot3);
        mBullet4 = (ImageView) findViewById(R.id.signup_dot4);
        mBullet5 = (ImageView) findViewById(R.id.signup_dot5);
        mBullet6 = (ImageView) findViewById(R.id.signup_dot6);

        // Notifies the subclass when the close button is pressed
        findViewById(R.id.signup_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The subclass decides what closing means; this class only forwards the
                        // press.
                        mOnClose();
                    }
                });

        // assings a change listener to handle the pages being changed
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Scroll progress and scroll state are ignored; only page selection drives the bullets
            // and the refresh below.
            @Override
            /**
             * Handles the changes in scrolling of the viewpager
             */
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            // On the fourth page (index 3) the adapter is told to refresh, since that page's
            // content may have changed.
            @Override
            /**
             * Handles a page getting selected [A new view got into view]
             */
            public void onPageSelected(int index) {
                // Updates the bullets for the selected page
                mOnPageSelected(index);

                // If the fourth page got into view
                if (index == 3) {
                    // It may have been updated, we need to notify just in case
                    mPagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Moves the pager on to the next page.
     */
    public void mOnNextPage() {
        // Gets the page the user is on
        int ind = mPager.getCurrentItem();

        // The adapter is refreshed before its count is read, so the bound check uses the current
        // page count.
        mPagerAdapter.notifyDataSetChanged();
        if (ind < mPagerAdapter.getCount()) {
            // Scrolls to the next page with an animation
            mPager.setCurrentItem(ind + 1, true);
        }
    }

    /**
     * When the view selection is being made changed.
     * 
     * @param pageIndex
     *            The new page we are looking at.
     */
    protected void mOnPageSelected(int pageIndex) {

        // We need to highlight 1 tab more than the current idx
        int index = pageIndex + 1;
        // Bullet n is dark when n is at most pageIndex + 1. For example, page 2 gives index 3, so
        // bullets 1 to 3 are dark and 4 to 6 are light. Page 5 darkens all six, as does any index
        // outside 1 to 6, which falls to the default.
        switch (index) {
            case (1): {
                mBullet1.setImageResource(R.drawable.dot_dark_gray);
                mBullet2.setImageResource(R.drawable.dot_light_gray);
                mBullet3.setImageResource(R.drawable.dot_light_gray);
                mBullet4.setImageResource(R.drawable.dot_light_gray);
                mBullet5.setImageResource(R.drawable.dot_light_gray);
                mBullet6.setImageResource(R.drawable.dot_light_gray);
                break;
            }
            case (2): {
                mBullet1.setImageResource(R.drawable.dot_dark_gray);
                mBullet2.setImageResource(R.drawable.dot_dark_gray);
                mBullet3.setImageResource(R.drawable.dot_light_gray);
                mBullet4.setImageResource(R.drawable.dot_light_gray);
                mBullet5.setImageResource(R.drawable.dot_light_gray);
                mBullet6.setImageResource(R.drawable.dot_light_gray);
                break;
            }
            case (3): {
                mBullet1.setImageResource(R.drawable.dot_dark_gray);
                mBullet2.setImageResource(R.drawable.dot_dark_gray);
                mBullet3.setImageResource(R.drawable.dot_dark_gray);
                mBullet4.setImageResource(R.drawable.dot_light_gray);
                mBullet5.setImageResource(R.drawable.dot_light_gray);
                mBullet6.setImageResource(R.drawable.dot_light_gray);
                break;
            }
            case (4): {
                mBullet1.setImageResource(R.drawable.dot_dark_gray);
                mBullet2.setImageResource(R.drawable.dot_dark_gray);
                mBullet3.setImageResource(R.drawable.dot_dark_gray);
                mBullet4.setImageResource(R.drawable.dot_dark_gray);
                mBullet5.setImageResource(R.drawable.dot_light_gray);
                mBullet6.setImageResource(R.drawable.dot_light_gray);
                break;
            }
            case (5): {

                mBullet1.setImageResource(R.drawable.dot_dark_gray);
                mBullet2.setImageResource(R.drawable.dot_dark_gray);
                mBullet3.setImageResource(R.drawable.dot_dark_gray);
                mBullet4.setImageResource(R.drawable.dot_dark_gray);
                mBullet5.setImageResource(R.drawable.dot_dark_gray);
                mBullet6.setImageResource(R.drawable.dot_light_gray);
                break;
            }
            case (6): {
                mBullet1.setImageResource(R.drawable.dot_dark_gray);
                mBullet2.setImageResource(R.drawable.dot_dark_gray);
                mBullet3.setImageResource(R.drawable.dot_dark_gray);
                mBullet4.setImageResource(R.drawable.dot_dark_gray);
                mBullet5.setImageResource(R.drawable.dot_dark_gray);
                mBullet6.setImageResource(R.drawable.dot_dark_gray);
                break;
            }
            default: {
                mBullet1.setImageResource(R.drawable.dot_dark_gray);
                mBullet2.setImageResource(R.drawable.dot_dark_gray);
                mBullet3.setImageResource(R.drawable.dot_dark_gray);
                mBullet4.setImageResource(R.drawable.dot_dark_gray);
                mBullet5.setImageResource(R.drawable.dot_dark_gray);
                mBullet6.setImageResource(R.drawable.dot_dark_gray);
                break;
            }
        }
    }

    /**
     * The user wants to close the ativity.
     */
    protected abstract void mOnClose();

    /**
     * Throws ClassCastException if mPagerAdapter is ever set to another adapter type.
     */
    protected String getCurrentFragmentName() {
        return ((SignUpPagerAdapter) mPagerAdapter).getmFragmentName();
    }
}
