/*
 * Parses one past order from JSON into public fields: date, quantity, container type, prices,
 * address, location image and order hash. fromJSON maps a numeric "containerType" onto the
 * cans-or-bottles enum and keeps the amounts exactly as sent. mockJSON builds a sample order for
 * tests.
 */
package models;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends BaseModel {

    /**
     * Image address used only by mockJSON as the location image.
     */
    private static final String DUMMY_IMAGE = "http://files.parsetfss.com/PARSE_APP_ID_PLACEHOLDER/tfss-42d68e23-4c4d-492f-bc00-83c1c2fc2d22-card_mol_optimized.png";
    
    public String date = "";
    public int quantity;
    public CansOrBottlesEnum recipient;
    public double productPrice;
    public double tipPrice;
    public double total;
    public double taxPrice;
    public double deliveryFee;
    public String deliveryAddress = "";
    public String locationImage = "";
    public String orderHash = "";

    public static OrderModel fromJSON(final JSONObject jo) {
        OrderModel orderModel = new OrderModel();
        if (jo != null) {
            orderModel.date = jo.optString("date");
            orderModel.quantity = jo.optInt("quantity");
            // A containerType of 1 means bottles; any other value, including a missing key read as
            // 0, means cans.
            orderModel.recipient = jo.optInt("containerType") == 1 ? CansOrBottlesEnum.BOTTLES : CansOrBottlesEnum.CANS;
            // productPrice and total are both read from "total", so they always hold the same
            // value.
            orderModel.productPrice = jo.optDouble("total"); //TODO HERE WHICH TOTAL
            // Amounts are kept as sent, with no division by 100, and a missing key gives NaN.
            orderModel.tipPrice = jo.optDouble("tip");
            orderModel.total = jo.optDouble("total");
            orderModel.taxPrice = jo.optDouble("tax");
            orderModel.deliveryFee = jo.optDouble("deliveryfee");
            orderModel.deliveryAddress = jo.optString("deliveryaddress");
            orderModel.locationImage = jo.optString("locationImage");
            orderModel.orderHash = jo.optString("orderhash");
        }

        return orderModel;
    }


    public static JSONObject mockJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("date", "11/25/2014");
            jo.put("quantity", 20);
            jo.put("recipient", "bottle");
            // The second "total" put replaces this one, so the mock total is 76.54. fromJSON reads
            // "containerType", not "recipient", so mock orders parse as cans, and with no
            // "orderhash" their hash is "".
            jo.put("total", 60);
            jo.put("tip", 2d);
            jo.put("total", 76.54d);
            jo.put("tax", 4.54d);
            jo.put("deliveryfee", 10);
            jo.put("deliveryaddress", "Strada Exemplu nr 1 - 3");
            jo.put("locationImage", OrderModel.DUMMY_IMAGE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public OrderModel() {
        super();
    }
}
