/*
 * Concrete payment summary screen. Each time it needs data (view creation, resume and list
 * building), it rebuilds a UserModel from the stored user's JSON. It turns each credit card into
 * an AccountModel and marks the first one as the default. Navigation and the title go through the
 * host PaymentActivity, so it only works inside that activity.
 */
package fragments;

import activities.PaymentActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import api.UserApi;

import com.galvemex.budlight.R;

import java.util.ArrayList;
import java.util.List;

import models.AccountModel;
import models.UserModel;

public class PaymentSummaryFragment extends PaymentSummaryUiFragment {
    private static final String TAG = PaymentSummaryFragment.class.getSimpleName();
    private UserModel mUser;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The superclass calls getAccountList during this call, before mUser is set below.
        // getAccountList therefore loads the user itself.
        super.onViewCreated(view, savedInstanceState);
        setupScreenAnalyticsFor(this);
        ((PaymentActivity) getActivity()).changeTitleText(getActivity().getString(R.string.payment_title));
        // mUser is rebuilt from UserApi's JSON form rather than taken directly from getUser.
        mUser = UserModel.fromJSON(UserApi.getUser().toJson(false));
    }

    @Override
    protected void onAddAccountPressed() {
        ((PaymentActivity)getActivity()).launchAddCardFragment();
    }

    @Override
    void onDeleteAccount(int position) {
        // This only logs; no request is made from this method.
        Log.i(TAG, "mock deleting from server...");
    }

    @Override
    protected List<AccountModel> getAccountList() {
        List<AccountModel> accountList = new ArrayList<>();

        mUser = UserModel.fromJSON(UserApi.getUser().toJson(false));

        // Position decides the default: with three cards the flags are true, false, false. Both
        // the AccountModel and its card model are set so they agree. With no cards the list comes
        // back empty.
        for (int i = 0; i < mUser.getCreditCards().size(); i++) {
            AccountModel account = new AccountModel(mUser.getCreditCards().get(i));
            if (i == 0) {
                account.isDefault = true;
                account.getmCreditCardModel().isDefault = true;
            } else {
                account.getmCreditCardModel().isDefault = false;
                account.isDefault = false;
            }
            accountList.add(account);
        }
        return accountList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The user is reloaded on every resume, so changes saved while the screen was hidden are
        // picked up.
        mUser = UserModel.fromJSON(UserApi.getUser().toJson(false));
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
