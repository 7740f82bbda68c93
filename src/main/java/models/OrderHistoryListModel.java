/*
 * Builds an order history from the "history" array of a reply, parsing each entry through
 * OrderModel.fromJSON and storing the orders in reverse of server order. A null reply or a missing
 * array gives an empty history. mockJSON wraps three mock orders in the same shape.
 */
package models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryListModel extends BaseModel {

    private List<OrderModel> mHistory = new ArrayList<OrderModel>();


    /**
     * Returns the model's own list, not a copy.
     */
    public List<OrderModel> getmHistory() {
        return mHistory;
    }


    public static OrderHistoryListModel fromJSON(final JSONObject jo) {
        OrderHistoryListModel orderHistoryModel = new OrderHistoryListModel();
        if (jo != null) {
            JSONArray historyJSONArray = jo.optJSONArray("history");
            if (historyJSONArray != null) {
                //reversed array
                for (int i = historyJSONArray.length() -1 ; i >= 0; i--) {
                    OrderModel order = null;
                    try {
                        // When get fails at an index, the error is printed and order stays null,
                        // so that entry is skipped.
                        order = OrderModel.fromJSON((JSONObject) historyJSONArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (order != null) {
                        orderHistoryModel.mHistory.add(order);
                    }
                }
            }
        }

        return orderHistoryModel;
    }

    public static JSONObject mockJSON() {
        JSONObject jo = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(OrderModel.mockJSON());
            jsonArray.put(OrderModel.mockJSON());
            jsonArray.put(OrderModel.mockJSON());
            jo.put("history", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    public OrderHistoryListModel() {
        super();
    }
}
