/*
 * Shows the user's payment accounts in a ListView through PaymentSummaryAdapter. An AddAccountView
 * footer's button triggers onAddAccountPressed. A subclass supplies the account list and the add
 * and delete actions. The adapter reports row actions back as string codes through onAction, which
 * either deletes an account or shows or hides an expired-card message on the footer. Leaving the
 * screen saves the adapter's user through UserApi.
 */
package fragments;

import activities.PaymentActivity;

import adapters.PaymentSummaryAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import api.UserApi;

import com.galvemex.budlight.R;

import java.util.List;

import models.AccountModel;
import models.FailureModel;
import models.UserModel;

import views.AddAccountView;

abstract class PaymentSummaryUiFragment extends BaseFragment implements View.OnClickListener, PaymentSummaryAdapter.OnViewActioned {

    private ListView mListView;
    private AddAccountView mAddAccountView;
    private PaymentSummaryAdapter mPaymentSummaryAdapter;
    private TextView mAddAccountTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.summary_lv);
        mAddAccountView = new AddAccountView(getActivity());

        mAddAccountView.getAddAccountButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddAccountPressed();
            }
        });

        // The guard stops a second footer on the same list. The footer is added before setAdapter
        // below, which older Android releases require.
        if (mListView.getFooterViewsCount() <= 0) {
            mListView.addFooterView(mAddAccountView.getView());
        }

        mPaymentSummaryAdapter = new PaymentSummaryAdapter();
        // The subclass's getAccountList runs here, inside onViewCreated, so it must not depend on
        // state that the subclass sets only after calling super.
        mPaymentSummaryAdapter.setItems(getActivity(), getAccountList());
        mPaymentSummaryAdapter.setmViewActionListener(this);
        // Row taps are ignored; per-row actions reach this fragment through onAction, since it is
        // registered as the adapter's listener.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mListView.setAdapter(mPaymentSummaryAdapter);

        ((PaymentActivity)getActivity()).showBackButton();

        super.onViewCreated(view, savedInstanceState);
    }

    abstract List<AccountModel> getAccountList();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.summary_tv_add_account:
                onAddAccountPressed();
                break;
        }
    }

    @Override
    public void onAction(String action, int position) {
        if (action.equals("on_delete")) {
            onDeleteAccount(position);
        } else if (action.equals("show_card_expired")) {
            mAddAccountView.getErrorTv().setVisibility(View.VISIBLE);
        } else if (action.equals("hide_card_expired")) {
            mAddAccountView.getErrorTv().setVisibility(View.GONE);
        }
    }

    protected abstract void onAddAccountPressed();
    abstract void onDeleteAccount(int position);

    @Override
    public void onPause() {
        // The save runs on every pause and both callbacks are empty, so its result is not acted
        // on. The adapter is created in onViewCreated, so a view must have been created first.
        UserApi.saveUser(mPaymentSummaryAdapter.getmUser(), new UserApi.OnSaveUserListener() {
            @Override
            public void success(UserModel user) {
            }

            @Override
            public void failure(FailureModel fail) {
            }
        });
        super.onPause();
    }

    protected void saveCreditCardState(){
        mPaymentSummaryAdapter.saveCreditCardState();
    }
}
