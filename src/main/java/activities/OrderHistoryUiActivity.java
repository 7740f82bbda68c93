/*
 * Builds the order-history screen. onCreate inflates the layout, wires the back bar and finds the
 * expandable list, and subclasses then hand their data to populateList. populateList either shows
 * an empty-list dialog or binds a fresh OrderHistoryListAdapter. The list view is looked up in
 * initUI, so populateList has to run after onCreate has finished.
 */
package activities;

import adapters.OrderHistoryListAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

import global.PopDialog;

import java.util.HashMap;
import java.util.List;

import models.OrderModel;

public abstract class OrderHistoryUiActivity extends BaseActivity
{
    private ImageView mBackIv;
    private View mNavigationView;
    private TextView mTitleTextView;
    private ExpandableListView mExpandableListView;

    /**
     * Protected so subclasses can reach the bound adapter; it stays null until the first
     * populateList call with a non-empty group list.
     */
    protected OrderHistoryListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        initUI();
    }

    /**
     *  Initialize layout on screen
     */
    private void initUI()
    {
        mNavigationView = findViewById(R.id.order_include_back_bar);

        mBackIv = (ImageView)mNavigationView.findViewById(R.id.top_view_back_iv);
        mBackIv.setOnClickListener(backOnClickListener);

        mTitleTextView = (TextView)mNavigationView.findViewById(R.id.top_view_title_tv);
        mTitleTextView.setText(getString(R.string.order_title));

        mExpandableListView = (ExpandableListView)findViewById(R.id.order_history_elv);
    }

    protected void populateList(List<OrderModel> orderList, List<String> listGroup,
                                HashMap<String, List<String>> listDataChild)
    {
        // Emptiness is judged only by listGroup; orderList and listDataChild are not checked, and
        // an empty result leaves any previously bound adapter in place.
        if (listGroup.isEmpty()) PopDialog.showDialog(this, getString(R.string.empty_list));
        else
        {
            // A new adapter is built on every non-empty call and replaces the earlier one rather
            // than updating it.
            mAdapter = new OrderHistoryListAdapter(this, listGroup, listDataChild);
            mAdapter.setItems(orderList);
            mExpandableListView.setAdapter(mAdapter);
        }
    }
}
