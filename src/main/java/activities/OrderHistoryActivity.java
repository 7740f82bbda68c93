/*
 * Order history screen. onCreate shows a loading indicator and asks PurchaseApi for the history
 * with arguments 0 and 50. On success it builds a header list of each order's date and a map from
 * each date to a one-item list holding that date. It then hands both, with the orders, to
 * populateList and hides loading. On failure it logs the error and hides loading.
 */
package activities;

import android.os.Bundle;
import android.util.Log;

import api.PurchaseApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.FailureModel;
import models.OrderHistoryListModel;
import models.OrderModel;

public class OrderHistoryActivity extends OrderHistoryUiActivity {

    protected final static String TAG = OrderHistoryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupScreenAnalyticsFor(this);

        mShowLoading();

        // Call order history
        PurchaseApi.getOrderHistory(0, 50, new PurchaseApi.OnOrderHistoryResponse() {
            @Override
            public void success(OrderHistoryListModel orderHistoryListModel) {

                //List to store header values
                List<String> listGroup = new ArrayList<String>();

                for (OrderModel order : orderHistoryListModel.getmHistory()) {
                    listGroup.add(order.date);
                }

                HashMap<String, List<String>> listDataChild = new HashMap<>();

                // Duplicate dates stay twice in listGroup but share one map entry, since put
                // replaces the earlier equal list; e.g. two orders on the same date give two
                // headers and one key.
                for (String dateModel : listGroup) {
                    List<String> listChild = new ArrayList<>();
                    listChild.add(dateModel);

                    listDataChild.put(dateModel, listChild);

                }

                populateList(orderHistoryListModel.getmHistory(), listGroup, listDataChild);
                mHideLoading();
            }

            @Override
            public void failure(FailureModel error) {
                Log.e(TAG, error.getMessage());
                mHideLoading();
            }
        });
    }

}
