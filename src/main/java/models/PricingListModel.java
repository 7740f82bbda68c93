/*
 * Turns a JSON array of store pricing entries into a list of PricingModel objects, one per array
 * slot, in order.
 */
package models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PricingListModel extends BaseModel {

    /**
     * Created only in fromJSON, so a model from the bare constructor returns null from
     * getStorePricing.
     */
    private List<PricingModel> storePricing;

    public static final PricingListModel fromJSON(final JSONArray joStorePricing) {
        PricingListModel model = new PricingListModel();
        model.storePricing = new ArrayList<PricingModel>();
        if (joStorePricing != null) {
            for (int i = 0; i < joStorePricing.length(); i++) {
                // A slot that is not an object passes null, which yields a PricingModel with
                // default prices, so the list length always matches the array length.
                PricingModel pModel = PricingModel.fromJSON(joStorePricing.optJSONObject(i));
                model.storePricing.add(pModel);
            }
        }
        return model;
    }

    public PricingListModel() {
        super();
    }

    public List<PricingModel> getStorePricing() {
        return storePricing;
    }
}
