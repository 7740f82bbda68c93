/*
 * Supplies the sign-up ViewPager's pages in wizard order and exposes only as many as the user has
 * reached. setWizardProgress limits the progress to 1..6 and notifies the pager; the WithoutNotify
 * variant leaves that to the caller. The third page is chosen from the user's account flag when it
 * is created. The card page is remembered so scanned details can be pushed into it, and
 * setPrimaryItem records the class name of the page on screen.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import api.UserApi;
import fragments.SignUpBirthdayFragment;
import fragments.SignUpCansFragment;
import fragments.SignUpCreditCardFragment;
import fragments.SignUpEmailFragment;
import fragments.SignUpKlinkAccountFragment;
import fragments.SignUpNonKlinkAccountFragment;
import fragments.SignUpPhoneFragment;
import models.TempCreditCardDetails;

/**
 * The sign-up wizard's pages: birthday, e-mail, Klink or new account, cans, phone and card. Only
 * the pages reached so far exist: the count is the wizard progress.
 */
public class SignUpPagerAdapter extends FragmentStatePagerAdapter {
    private static final int PAGES = 6;
    private int mWizardProgress = 1;
    private String mFragmentName;
    private SignUpCreditCardFragment mCreditCardFragment;

    public SignUpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setWizardProgress(int progress) {
        setWizardProgressWithoutNotify(progress);
        notifyDataSetChanged();
    }

    /**
     * The count changes at once, so the caller must call notifyDataSetChanged before the pager
     * next reads the adapter.
     */
    public void setWizardProgressWithoutNotify(int progress) {
        // Example: 0 becomes 1 and 9 becomes 6, so the first page always exists.
        mWizardProgress = Math.max(1, Math.min(PAGES, progress));
    }

    @Override
    public int getCount() {
        return mWizardProgress;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SignUpBirthdayFragment();
            case 1:
                return new SignUpEmailFragment();
            case 2:
                // Chosen when the page is created; a later change to the flag only affects a page
                // that is created again.
                return UserApi.getUser().isKlinkAccount() ? new SignUpKlinkAccountFragment() : new SignUpNonKlinkAccountFragment();
            case 3:
                return new SignUpCansFragment();
            case 4:
                return new SignUpPhoneFragment();
            default:
                // Position 5 and anything beyond land here, and each creation replaces the
                // remembered card page.
                mCreditCardFragment = new SignUpCreditCardFragment();
                return mCreditCardFragment;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // For example, "SignUpPhoneFragment" while the phone page is on screen.
        mFragmentName = object.getClass().getSimpleName();
    }

    public String getmFragmentName() {
        return mFragmentName;
    }

    /** Fills the card page with a scanned card; nothing happens before that page exists. */
    public void mSetTempCardDetails(TempCreditCardDetails details) {
        if (mCreditCardFragment != null) {
            mCreditCardFragment.mSetTempCreditCardDetails(details);
        }
    }
}
