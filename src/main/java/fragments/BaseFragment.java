/*
 * Common base for the app's fragments. setupScreenAnalyticsFor turns a fragment's class name into
 * a screen name, reports it as a "Screens" event to Segment Analytics only when the current build
 * is listed in Constants.segmentActiveIn, and logs it in every case.
 */
package fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.segment.analytics.Analytics;

import global.BudLightApplication;
import global.Constants;

abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    private static final CharSequence FRAGMENT = "Fragment";
    private static final CharSequence SPACE_AND_SCREEN = " Screen";

    protected void setupScreenAnalyticsFor(Fragment fragment) {
        String fragmentName = fragment
                .getClass()
                .getSimpleName();
        // Every occurrence is replaced, so "PaymentSummaryFragment" becomes "PaymentSummary
        // Screen".
        fragmentName = fragmentName.replace(FRAGMENT, SPACE_AND_SCREEN);

        if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
            Analytics.with(fragment.getActivity()).screen("Screens", fragmentName);
        }

        Log.i(TAG, fragmentName);
    }
}
