/*
 * Parses a store's pricing settings from a JSON response and works out order costs from them.
 * fromJSON fills a StoreModel, including its PricingListModel. StorePricingModel.calculate reads
 * that store's tip percent, tax rate, delivery charge and pricing list to price a given quantity
 * of cans or bottles. getMinimumQuantityForStore calls calculate again and again to find the first
 * quantity whose container price passes the store minimum.
 */
package models;

import java.util.List;

import org.json.JSONObject;

public class StoreModel extends BaseModel{
	/**
	 * Compared directly with the computed containersPriceCents, so it is kept in the same units as
	 * the pricing list prices.
	 */
	private int storeMinimum;
	private double storeTipPercent;
	private double storeTaxRate;
	private int storeDelivery;
	private PricingListModel storePricing;
	private int storeId;
	private int storeTravelTime;
	private int storeType;

	/**
	 * A null response gives a model with every number at zero and no pricing list. optInt gives 0
	 * for a missing key, but optDouble gives NaN, so a store without storeTipPercent or
	 * storeTaxRate carries NaN into calculate's tip, tax and total.
	 */
	public static final StoreModel fromJSON(JSONObject joStoreModelResponse){
		StoreModel storeModel = new StoreModel();
		if(joStoreModelResponse!=null){
			storeModel.storeId = joStoreModelResponse.optInt("storeId");
			storeModel.storeMinimum = joStoreModelResponse.optInt("storeMinimum");
			storeModel.storeTipPercent = joStoreModelResponse.optDouble("storeTipPercent");
			storeModel.storeDelivery = joStoreModelResponse.optInt("storeDelivery");
			storeModel.storeTaxRate = joStoreModelResponse.optDouble("storeTaxRate");
			storeModel.storePricing = PricingListModel.fromJSON(joStoreModelResponse.optJSONArray("storePricing"));
			// The JSON keys here are travelTime and type, not the field names.
			storeModel.storeTravelTime = joStoreModelResponse.optInt("travelTime");
			storeModel.storeType = joStoreModelResponse.optInt("type");
		}

		return storeModel;
	}

	public int getStoreTravelTime() {
		return storeTravelTime;
	}

	public void setStoreTravelTime(int storeTravelTime) {
		this.storeTravelTime = storeTravelTime;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public int getStoreMinimum() {
		return storeMinimum;
	}
	public void setStoreMinimum(int storeMinimum) {
		this.storeMinimum = storeMinimum;
	}
	public double getStoreTipPercent() {
		return storeTipPercent;
	}
	public void setStoreTipPercent(double storeTipPercent) {
		this.storeTipPercent = storeTipPercent;
	}
	public double getStoreTaxRate() {
		return storeTaxRate;
	}
	public void setStoreTaxRate(double storeTaxRate) {
		this.storeTaxRate = storeTaxRate;
	}
	public int getStoreDelivery() {
		return storeDelivery;
	}
	public void setStoreDelivery(int storeDelivery) {
		this.storeDelivery = storeDelivery;
	}

	public PricingListModel getStorePricing() {
		return storePricing;
	}
	public void setStorePricing(PricingListModel storePricing) {
		this.storePricing = storePricing;
	}

	/**
	 * Model class for each store's tip, tax etc. costs, and pricing calculation method
	 */
	public static final class StorePricingModel extends BaseModel{

		private double deliveryFee;
		private double tax;
		private double tip;
		private double total;
		private int quantity;
		/**
		 * Set only by calculate and read only by getMinimumQuantityForStore; it has no getter.
		 */
		private int containersPriceCents;

		/**
		 * Finds the smallest multiple of 12 (up to 108) whose container price exceeds the store minimum;
		 * defaults to 12 when none does
		 */
		public static final int getMinimumQuantityForStore(StoreModel store, boolean cans){
			// Example: minimum 2000, cans 12-pack 1200, cans 24-pack 2200. Quantity 12 prices
			// 1200, which is not above 2000; quantity 24 prices 2200, so 24 is returned. A price
			// exactly equal to the minimum does not count.
			int storeMinimum = store.getStoreMinimum();
			int minimumQuantity = 12;
			// Tries 12, 24 and so on, up to 108.
			for(int i=1; i < 10; i++){
				StoreModel.StorePricingModel model  = StoreModel.StorePricingModel.calculate(store, i*12, cans);
				if(storeMinimum < model.containersPriceCents){
					minimumQuantity = i*12;
					break;
				}
			}

			return minimumQuantity;
		}

		/**
		 * Calculates pricing/total for particular order
		 */
		public static final StorePricingModel calculate(StoreModel store, int quantity, boolean cans){
			StorePricingModel model = new StorePricingModel();
			// With a null store every field stays at its zero default.
			if(store!=null){
				double storeTipPercent = store.getStoreTipPercent();
				double storeTaxRate = store.getStoreTaxRate();
				int storeDelivery = store.getStoreDelivery();

				int p12Cans = 0;
				int p24Cans = 0;
				int p12Bottles = 0;
				int p24Bottles = 0;
				PricingListModel pricingList = store.getStorePricing();
				if (pricingList !=null && pricingList.getStorePricing()!=null && pricingList.getStorePricing().size()>0) {
					List<PricingModel> list = pricingList.getStorePricing();

					// Prices are read only when the list holds exactly two entries, the first used
					// for cans and the second for bottles. Any other size leaves all four prices
					// at 0, so the container price is 0.
					if (list.size()==2) {
						p12Cans = list.get(0).getPrice12();
						p24Cans = list.get(0).getPrice24();
						p12Bottles = list.get(1).getPrice12();
						p24Bottles = list.get(1).getPrice24();
					}
				}
				int multiplierOf24 = 0;
				int multiplierOf12 = 0;
				// Splits the quantity into 24-packs plus at most one 12-pack: 48 gives two
				// 24-packs, and 36 gives one 24-pack and one 12-pack. A remainder other than 0 or
				// 12 leaves both multipliers at 0.
				int rest = quantity%24;
				if (rest ==0) {
					multiplierOf24 = quantity/24;
				}
				else if (rest==12) {
					multiplierOf24 = (quantity-12)/24;
					multiplierOf12 = 1;
				}

				int containersPriceCents;
				if (cans) {
					containersPriceCents = multiplierOf12*p12Cans+multiplierOf24*p24Cans;
				}
				else {
					containersPriceCents = multiplierOf12*p12Bottles+multiplierOf24*p24Bottles;
				}

				model.containersPriceCents = containersPriceCents;
				// Not rounded, unlike tax: a container price of 2200 with a 15 percent tip gives
				// 330.0.
				double tip = containersPriceCents*storeTipPercent/100;
				model.setTip(tip);

				// Tax covers the containers plus the delivery charge: (2200 + 500) * 8 / 100 =
				// 216.0.
				double tax = (containersPriceCents+storeDelivery)*storeTaxRate/100;
				tax = roundValueUp(tax);
				model.setTax(tax);

				// Float division; roundValueUp trims the float error to two decimals, so 500
				// becomes 5.0.
				model.setDeliveryFee(roundValueUp(storeDelivery/100.0f));

				model.setQuantity(quantity);
				model.setTotal(roundValueUp(tip+tax+(storeDelivery/100.0f)+(containersPriceCents/100.0f)));
			}

			return model;
		}

		/**
		 * Rounds to the nearest hundredth, not always upward: 1.234 gives 1.23 and 1.236 gives
		 * 1.24. Math.round sends exact halves toward positive infinity.
		 */
		static double roundValueUp(double value) {
			return Math.round(value*100)/100.0;
		}

		public double getDeliveryFee() {
			return deliveryFee;
		}
		public void setDeliveryFee(double deliveryFee) {
			this.deliveryFee = deliveryFee;
		}
		public double getTax() {
			return tax;
		}
		public void setTax(double tax) {
			this.tax = tax;
		}
		public double getTip() {
			return tip;
		}
		public void setTip(double tip) {
			this.tip = tip;
		}
		public double getTotal() {
			return total;
		}
		public void setTotal(double total) {
			this.total = total;
		}
		public int getQuantity() {
			return quantity;
		}
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
	}

}
