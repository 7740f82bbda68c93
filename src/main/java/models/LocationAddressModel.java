/*
 * Parses a location lookup reply into a list of address strings plus latitude and longitude. The
 * addresses come from "addresses", or from "suggestions" when "addresses" is absent or not an
 * array. mockJSON builds a reply with zero to three random addresses at fixed coordinates.
 */
package models;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAddressModel extends BaseModel {

	private List<String> addresses = new ArrayList<String>();

	private double lat;
	private double lon;

	public static LocationAddressModel fromJSON(final JSONObject response) {
		LocationAddressModel m = new LocationAddressModel();

		if (response != null) {

			// Any "addresses" array wins, so even an empty one means "suggestions" is never read.
			JSONArray jaAddresses = response.optJSONArray("addresses");
			if (jaAddresses != null) {
				for (int i = 0; i < jaAddresses.length(); i++) {
					String address = null;
					try {
						// An element that getString rejects is printed and skipped, so the list
						// keeps only the readable entries.
						address = jaAddresses.getString(i);
						m.addresses.add(address);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				JSONArray jaSuggestions = response.optJSONArray("suggestions");
				if (jaSuggestions != null) {
					for (int i = 0; i < jaSuggestions.length(); i++) {
						String address = null;
						try {
							address = jaSuggestions.getString(i);
							m.addresses.add(address);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Longitude is read from the key "long"; a missing coordinate gives NaN.
			m.lat = response.optDouble("lat");
			m.lon = response.optDouble("long");
		}
		return m;
	}
	
	public static JSONObject mockJSON(){
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		// nextInt(4) gives 0 to 3: 0 leaves the array empty, 1 and 2 add that many addresses, and
		// 3 falls to default and adds three.
		int randomNum = 0 + (new Random()).nextInt(4);
		switch (randomNum) {
		case 0:
			break;

		case 1:
			// Street numbers range from 11 to 334.
			ja.put(((new Random().nextInt(324) + 11) + " MockStreet MockState D.C"));
			break;
		case 2:
			ja.put(((new Random().nextInt(324) + 11) + " MockStreet MockState D.C"));
			ja.put(((new Random().nextInt(324) + 11) + " MockStreet MockState D.C"));
			break;
		default:
			ja.put(((new Random().nextInt(324) + 11) + " MockStreet MockState D.C"));
			ja.put(((new Random().nextInt(324) + 11) + " MockStreet MockState D.C"));
			ja.put(((new Random().nextInt(324) + 11) + " MockStreet MockState D.C"));
			break;
		}
		
		try {
			jo.put("addresses", ja);
			jo.put("lat", 40.33);
			jo.put("long", -73.33);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	public LocationAddressModel() {
		super();
	}

	/**
	 * Returns the model's own list, so changes made by a caller change the model.
	 */
	public List<String> getAddresses() {
		return addresses;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
