/*
 * Holds prices for 12- and 24-packs and whether the product is cans. fromJSON reads them from the
 * nested objects "12" and "24", each with an integer "price" and a "sku" text. The cans flag is
 * true when the sku contains "cans".
 */
package models;

import org.json.JSONObject;

public class PricingModel extends BaseModel {

    private int price12 = 0;
    private int price24 = 0;
    private boolean cans = false;

    public PricingModel() {
        super();
    }

    public int getPrice12() {
        return price12;
    }

    public void setPrice12(int price12) {
        this.price12 = price12;
    }

    public int getPrice24() {
        return price24;
    }

    public void setPrice24(int price24) {
        this.price24 = price24;
    }

    public boolean isCans() {
        return cans;
    }

    public void setCans(boolean cans) {
        this.cans = cans;
    }

    public static final PricingModel fromJSON(final JSONObject jo) {
        PricingModel model = new PricingModel();
        if (jo != null) {
            // A missing pack object leaves that price at 0.
            JSONObject jo12 = jo.optJSONObject("12");
            if (jo12 != null) {
                model.price12 = jo12.optInt("price");
                model.cans = jo12.optString("sku").contains("cans");
            }

            JSONObject jo24 = jo.optJSONObject("24");
            if (jo24 != null) {
                model.price24 = jo24.optInt("price");
                // "24" is read after "12", so when both exist the 24 entry's sku decides the flag:
                // a "12" sku containing "cans" and a "24" sku without it give false. A missing sku
                // reads as "" and gives false.
                model.cans = jo24.optString("sku").contains("cans");
            }
        }
        return model;
    }

}
