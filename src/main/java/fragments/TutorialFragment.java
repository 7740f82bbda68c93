/*
 * Shows one page of the tutorial. getInstance stores the page position in the arguments, and
 * onCreateView binds the picture, GIF and progress views. onViewCreated reads the position back to
 * draw the progress dots, pick the step picture and, when the build is listed in
 * Constants.segmentActiveIn, report the page to Segment as a screen view. Positions 0 to 7 each
 * have their own picture and screen name.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvemex.budlight.R;
import com.segment.analytics.Analytics;

import global.BudLightApplication;
import global.Constants;

import views.GifView;

/**
 * Fragment created inside tutorial screen, will contain the picture
 * for every step of the tutorial
 */

public class TutorialFragment extends BaseFragment {

    /**
     * Screen names sent under the "Screens" category, one per tutorial position from 0 to 7.
     */
    private static final String TUTORIAL_FIRST_STEP_SCREEN = "Tutorial First Step Screen";
    private static final String TUTORIAL_SECOND_STEP_SCREEN = "Tutorial Second Step Screen";
    private static final String TUTORIAL_THIRD_STEP_SCREEN = "Tutorial Third Step Screen";
    private static final String TUTORIAL_FORTH_STEP_SCREEN = "Tutorial Forth Step Screen";
    private static final String TUTORIAL_FIFTH_STEP_SCREEN = "Tutorial Fifth Step Screen";
    private static final String TUTORIAL_SIXTH_STEP_SCREEN = "Tutorial Sixth Step Screen";
    private static final String TUTORIAL_SEVENTH_STEP_SCREEN = "Tutorial Seventh Step Screen";
    private static final String TUTORIAL_EIGHTH_STEP_SCREEN = "Tutorial Eighth Step Screen";


    /**
     * Progress ll
     */
    private LinearLayout mProgressLl;

    /**
     * Picture Iv
     */
    private ImageView mPictureIv;

    /**
     * Gif view of the page
     */
    private GifView mPictureGv;

    /**
     * Static method to acquire an instance for the TutorialFragment
     *
     * @param position {@link Integer} position to know which step we are acquiring the instance
     * @return {@link TutorialFragment} instance
     */
    public static TutorialFragment getInstance(int position) {
        // The position travels in the arguments bundle, so it survives the system recreating the
        // fragment; onViewCreated expects to find it there.
        TutorialFragment frag = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * LifeCycle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        // All three views are bound here, so they are ready before onViewCreated uses them.
        mPictureGv = (GifView) v.findViewById(R.id.fragment_tutorial_page_gv);
        mPictureIv = (ImageView) v.findViewById(R.id.fragment_tutorial_page_iv);
        mProgressLl = (LinearLayout) v.findViewById(R.id.fragment_tutorial_page_progress_ll);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments such as getInstance sets; a bundle without the key reads as 0, the
        // first page.
        int position = getArguments().getInt("position");
        // drawable id of the step picture
        int resid = -1;
        // Dots are drawn before the picture is chosen; see setProgress for how a position maps to
        // dots.
        setProgress(position);
        switch (position) {
            case 0:
                resid = R.drawable.tutorial_step12x;
                // Segment screen calls are made only when BudLightApplication.BUILD_FOR is in
                // Constants.segmentActiveIn.
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_FIRST_STEP_SCREEN);
                }
                break;
            case 1:
                resid = R.drawable.tutorial_step22x;
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_SECOND_STEP_SCREEN);
                }
                break;
            case 2:
                resid = R.drawable.tutorial_step32x;
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_THIRD_STEP_SCREEN);
                }
                break;
            case 3:
                resid = R.drawable.tutorial_step42x;
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_FORTH_STEP_SCREEN);
                }
                break;
            case 4:
                resid = R.drawable.tutorial_step52x;
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_FIFTH_STEP_SCREEN);
                }
                break;
            case 5:
                resid = R.drawable.tutorial_step62x;
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_SIXTH_STEP_SCREEN);
                }
                break;
            case 6:
                resid = R.drawable.tutorial_step72x;
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_SEVENTH_STEP_SCREEN);
                }
                break;
            case 7:
                resid = R.drawable.tutorial_step82x;
                if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
                    Analytics.with(getActivity()).screen("Screens", TUTORIAL_EIGHTH_STEP_SCREEN);
                }
                break;
            default:
                break;
        }
        // Sets the chosen step picture on the image view; the GIF view is left untouched here.
        mPictureIv.setImageResource(resid);
    }

    /**
     * Exposes the GIF view bound in onCreateView; it is null before the view is created.
     */
    public GifView getmPictureGv() {
        return mPictureGv;
    }

    public void setmPictureGv(GifView mPictureGv) {
        this.mPictureGv = mPictureGv;
    }

    /**
     * Creates the progress dots for the given tutorial page.
     * The first page shows no dots.
     *
     * @param pWizardStep tutorial page position
     */
    private void setProgress(int pWizardStep) {
        // Clears the dots of any earlier call so they aren't appended twice.
        mProgressLl.removeAllViews();
        // Positions from 3 up shift down by one, so positions 2 and 3 both fill two dots and
        // position 7 fills all six; e.g. position 4 gives three dark and three light dots.
        if (pWizardStep >= 3) {
            pWizardStep -= 1;
        }
        // Position 0 shows no dots; any other position draws exactly six, the first pWizardStep of
        // them dark.
        if (pWizardStep != 0) {
            for (int i = 0; i < 6; i++) {
                ImageView iv = new ImageView(getActivity());
                if (i < pWizardStep) {
                    iv.setImageResource(R.drawable.dot_dark_gray);
                } else {
                    iv.setImageResource(R.drawable.dot_light_gray);
                }
                // Padding is given in pixels, not density-independent units.
                iv.setPadding(5, 5, 5, 5);
                mProgressLl.addView(iv);
            }
        }
    }
}
