/*
 * Records the sign-up choice between cans and bottles. Taps handled by the base class arrive at
 * mOnSelected, which stores the flag on the shared user, moves the wizard to step 5 and sends an
 * analytics event.
 */
package fragments;

import activities.SignUpActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import api.UserApi;

import models.CansOrBottlesEnum;

import utils.AnalyticsManager;

public final class SignUpCansFragment extends SignUpCansUiFragment
{
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        setupScreenAnalyticsFor(this);
    }
    
    @Override
    protected void mOnSelected(boolean cans)
    {
        // The flag is saved before the wizard advances, so the next step already sees it. The
        // event label is taken from CansOrBottlesEnum.
        UserApi.getUser().setCans(cans);
        ((SignUpActivity) getActivity()).mSetProgressWizardAndNext(5);

		AnalyticsManager.sendAnalyticsEvent(getActivity(), "Authentication","Selected Container Preference", cans ? CansOrBottlesEnum.CANS.toString() : CansOrBottlesEnum.BOTTLES.toString());
    }
}
