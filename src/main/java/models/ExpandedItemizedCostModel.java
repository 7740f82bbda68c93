/*
 * Parses the itemized cost of an order (quantity, fee, tax, tip, total, address and order hash).
 * The values may be wrapped in a "data" object or sit at the top level. Money fields are divided
 * by 100 on read. mockJSON supplies a flat object with no wrapper.
 */
package models;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandedItemizedCostModel extends BaseModel {

	private double total;
	private int quantity;
	private double deliveryfee;
	private double tax;
	private double tip;
	private String deliveryaddress;
	private String orderhash;

	public double getTotal() {
		return total;
	}

	public int getQuantity() {
		return quantity;
	}

	public double getDeliveryfee() {
		return deliveryfee;
	}

	public double getTax() {
		return tax;
	}

	public double getTip() {
		return tip;
	}

	public String getDeliveryaddress() {
		return deliveryaddress;
	}

	public String getOrderhash() {
		return orderhash;
	}
	

	public static ExpandedItemizedCostModel fromJSON(final JSONObject jo){
		ExpandedItemizedCostModel m = new ExpandedItemizedCostModel();
		
		if (jo != null) {
			JSONObject data = jo;
			// Falls back to the object itself when there is no "data" object, so both wrapped and
			// flat replies parse.
			if (jo.optJSONObject("data") != null) {
				data = jo.optJSONObject("data");
			}
			
			m.deliveryaddress = data.optString("deliveryaddress");
			m.orderhash = data.optString("orderhash");
			m.quantity = data.optInt("quantity");
			// Each amount is divided by 100, so a deliveryfee of 4512 becomes 45.12. A missing key
			// gives NaN from optDouble, and dividing keeps it NaN.
			m.deliveryfee = data.optDouble("deliveryfee");
			m.deliveryfee /= 100;
			m.tip = data.optDouble("tip");
			m.tip /=100;
			m.tax = data.optDouble("tax");
			m.tax /= 100;
			m.total = data.optDouble("total");
			m.total /= 100;
		}
		
		return m;
	}
	
	public ExpandedItemizedCostModel() {
		super();
	}
	
	public static JSONObject mockJSON(){
		JSONObject jo = new JSONObject();

		try {
			jo.put("quantity", 4);
			jo.put("deliveryfee", 45.12);
			jo.put("tip", 11);
			jo.put("tax", 5.45);
			jo.put("total", 45.45);
			jo.put("orderhash", "e89986f879878978998799cd98798");
			jo.put("deliveryaddress", "324 MockStreet MockState D.C.");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
