/*
 * Deprecated terms step whose accept action just moves the sign-up activity to its next page.
 */
package fragments;

import activities.SignUpActivity;

@Deprecated
public final class SignUpTermsFragment extends SignUpTermsUiFragment {

    @Override
    protected void mOnAcceptPressed() {
        ((SignUpActivity) getActivity()).mOnNextPage();
    }
}
