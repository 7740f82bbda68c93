/*
 * Backs the tutorial ViewPager with a fixed count of eight pages, each built by
 * TutorialFragment.getInstance from its position, 0 to 7.
 */
package adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.TutorialFragment;

/**
 * The eight tutorial pages.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialFragment.getInstance(position);
    }

    @Override
    public int getCount() {
        return 8;
    }
}
