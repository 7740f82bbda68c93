/*
 * Lists the user's payment cards as radio-button rows: checking a row makes that card the default,
 * and the Delete link removes a card after confirmation. Rows come from mAccountList, while
 * changes are written into mUser's card list and sent with UserApi.saveUser. The two lists must
 * therefore stay index-aligned, since a row's position also indexes mUser.getCreditCards().
 * setItems must run before the adapter is used, and the context must be a PaymentActivity, because
 * the save paths call its loading methods. Events such as an expired default card or a completed
 * delete go to an optional OnViewActioned listener.
 */
package adapters;

import activities.PaymentActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import api.UserApi;

import com.galvemex.budlight.R;

import java.util.List;

import models.AccountModel;
import models.CreditCardTokenModel;
import models.FailureModel;
import models.UserModel;

public class PaymentSummaryAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = PaymentSummaryAdapter.class.getSimpleName();
    private Context mContext;
    private List<AccountModel> mAccountList;
    /**
     * Position of the default card, -1 until a default row is bound or checked;
     * checkIfOtherDefaults leaves isDefault set only on this row.
     */
    private int mDefault = -1;
    /**
     * Static, so every instance shares it; getView clears it while setting checked state, so
     * onCheckedChanged ignores those changes made by code.
     */
    private static boolean ALLOW_CHECK;
    private UserModel mUser;

    /**
     * Receives an action name with a position: "show_card_expired" with the row,
     * "hide_card_expired" with -1, and "onClick" with the deleted position.
     */
    public interface OnViewActioned {

        void onAction(String action, int position);
    }

    private OnViewActioned mViewActionListener;

    public void setItems(Context context, List<AccountModel> accountList) {
        this.mContext = context;
        this.mAccountList = accountList;
        // mUser is built from the current user's JSON form; the card edits below go into this
        // object and are sent with UserApi.saveUser.
        this.mUser = UserModel.fromJSON(UserApi.getUser().toJson(false));
    }

    @Override
    public int getCount() {
        return mAccountList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_summary_account, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mRadioButton = (RadioButton)convertView.findViewById(R.id.summary_account_rbtn);
            viewHolder.mDefaultTextView = (TextView)convertView.findViewById(R.id.summary_account_tv_default);
            viewHolder.mDeleteTextView = (TextView)convertView.findViewById(R.id.summary_account_tv_delete);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        AccountModel account = mAccountList.get(position);

        // Stored so the shared listeners can tell which row a button belongs to; rewritten on each
        // bind because views are recycled.
        viewHolder.position = position;

        // For example, lastFourDigits "4321" shows as "**** **** ****4321", with no space before
        // the digits.
        viewHolder.mRadioButton.setText("**** **** ****" + account.lastFourDigits);

        // Suppress the checked listener while the row state is being bound
        ALLOW_CHECK = false;

        // A recycled row's button still has this adapter as its listener from the earlier bind, so
        // without the flag each setChecked here would run onCheckedChanged and start a save.
        if (account.isDefault) {
            viewHolder.mRadioButton.setChecked(true);
            mDefault = position;
            // The default label appears only when there is more than one card to choose from.
            if (mAccountList.size() > 1) {
                viewHolder.mDefaultTextView.setText(mContext.getString(R.string.summary_default));
            }else {
                viewHolder.mDefaultTextView.setText("");
            }

        }
        else {
            viewHolder.mRadioButton.setChecked(false);
            viewHolder.mDefaultTextView.setText("");
        }
        // An expired card can't be selected and shows in red; an expired default sends
        // "show_card_expired" each time its row is bound.
        if (account.hasExpired) {
            viewHolder.mRadioButton.setEnabled(false);
            viewHolder.mRadioButton.setTextColor(mContext.getResources().getColor(R.color.light_red));
            viewHolder.mDefaultTextView.setText("");
            if (account.isDefault) {
                // notify the listener that the default card has expired
                if (mViewActionListener != null) {
                    mViewActionListener.onAction("show_card_expired", viewHolder.position);
                }
            }
        }
        else {
            viewHolder.mRadioButton.setEnabled(true);
            viewHolder.mRadioButton.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        ALLOW_CHECK = true;

        viewHolder.mRadioButton.setTag(viewHolder);
        viewHolder.mRadioButton.setOnCheckedChangeListener(this);
        viewHolder.mDeleteTextView.setTag(viewHolder);
        viewHolder.mDeleteTextView.setOnClickListener(this);

        return convertView;
    }

    /**
     * Clears isDefault on every account except mDefault and sends "hide_card_expired" for each one
     * it clears. It then saves mUser with the loading dialog shown; the list refreshes only on
     * success, and a failure just hides the dialog.
     */
    private void checkIfOtherDefaults() {
        for (int i = 0; i < mAccountList.size(); i++) {
            AccountModel account = mAccountList.get(i);
            if (account.isDefault && mDefault != i) {
                account.isDefault = false;
                if (mViewActionListener != null) {
                    mViewActionListener.onAction("hide_card_expired", -1);
                }
            }
        }
        ((PaymentActivity)mContext).mShowLoading();
        UserApi.saveUser(mUser, new UserApi.OnSaveUserListener() {
            @Override
            public void success(UserModel userModel) {
                notifyDataSetChanged();
                ((PaymentActivity)mContext).mHideLoading();
            }

            @Override
            public void failure(FailureModel fail) {
                ((PaymentActivity)mContext).mHideLoading();
            }
        });
    }

    public UserModel getmUser() {
        return mUser;
    }

    public void setmUser(UserModel mUser) {
        this.mUser = mUser;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        ViewHolder holder = (ViewHolder)compoundButton.getTag();

        // Unchecks and changes made during binding are ignored. Otherwise the default is set on
        // the row's account, on its card model and in mUser's cards; all cards are cleared first,
        // so exactly one card in that list is flagged before the save.
        if (isChecked && ALLOW_CHECK) {
            mDefault = holder.position;
            mAccountList.get(holder.position).isDefault = true;
            mAccountList.get(holder.position).getmCreditCardModel().isDefault = true;

            List<CreditCardTokenModel> cards = mUser.getCreditCards();
            for (CreditCardTokenModel card : cards) {
                card.isDefault = false;
            }
            // The row position indexes mUser's cards directly, which relies on the two lists being
            // aligned.
            cards.get(holder.position).isDefault = true;
            mUser.setCreditCards(cards);
            checkIfOtherDefaults();
        }
    }

    @Override
    public void onClick(View view) {
        final ViewHolder holder = (ViewHolder)view.getTag();
        // The last remaining account and the default account can't be deleted and only get an
        // explaining dialog; any other account asks for confirmation first.
        if (mAccountList.size() == 1) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog
                    .setMessage("You must have at least one account")
                    .setTitle("Cannot delete account")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        else if (mAccountList.get(holder.position).isDefault) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog
                    .setMessage("You cannot delete the default account. Please select another account.")
                    .setTitle("Cannot delete account")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        else {

            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog
                    .setMessage("Are you sure you want to delete this account?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The holder may be rebound to another row while the save runs.
                            final int position = holder.position;
                            // The card is only flagged as deleted before the save, and it leaves
                            // the lists only once the save succeeds.
                            List<CreditCardTokenModel> cards = mUser.getCreditCards();
                            cards.get(position).setDeleted(true);
                            mUser.setCreditCards(cards);

                            ((PaymentActivity)mContext).mShowLoading();
                            dialog.dismiss();

                            UserApi.saveUser(mUser, new UserApi.OnSaveUserListener() {
                                @Override
                                public void success(UserModel userModel) {

                                    // The listener gets the position before the row is removed,
                                    // and that same index is removed from both mAccountList and
                                    // mUser's cards to keep them aligned.
                                    if (mViewActionListener != null) {
                                        mViewActionListener.onAction("onClick", position);
                                    }

                                    mAccountList.remove(position);
                                    List<CreditCardTokenModel> cards = mUser.getCreditCards();
                                    cards.remove(position);
                                    mUser.setCreditCards(cards);
                                    notifyDataSetChanged();
                                    ((PaymentActivity)mContext).mHideLoading();
                                }

                                @Override
                                public void failure(FailureModel fail) {
                                    // The card was not deleted, so it is no longer flagged.
                                    List<CreditCardTokenModel> cards = mUser.getCreditCards();
                                    cards.get(position).setDeleted(false);
                                    mUser.setCreditCards(cards);
                                    ((PaymentActivity)mContext).mHideLoading();
                                }
                            });
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Hands mUser to its own saveUser, with no loading dialog or callback, unlike the saves above.
     */
    public void saveCreditCardState() {

        mUser.saveUser();
    }

    /**
     * Holds a row's views and the position it was last bound to; stored as the tag of the row, its
     * radio button and its delete link.
     */
    private static class ViewHolder {

        private int position;
        private RadioButton mRadioButton;
        private TextView mDefaultTextView;
        private TextView mDeleteTextView;
        private View mLineView;
    }

    /**
     * Optional; every call site checks for null before notifying.
     */
    public void setmViewActionListener(OnViewActioned viewActionListener) {
        this.mViewActionListener = viewActionListener;
    }
}
