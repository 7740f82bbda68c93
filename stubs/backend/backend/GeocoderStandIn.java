// Stand-in for the device's geocoder service (android.location.Geocoder), which nothing answers under
// Robolectric: a shadow registered for every run in src/test/resources/robolectric.properties.
// It looks a place name up in the address book of backend-data.json, the world the backend stand-in serves.
package backend;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers Geocoder name lookups from the backend data's addressBook, returning only entries whose
 * address equals the trimmed name ignoring case, unlike the platform geocoder, which resolves
 * free-form place descriptions.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {

    /** The address book's entry named exactly so (case aside), or an empty list for an unknown name. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        JSONArray book = BackendServer.loadData(BackendServer.DEFAULT_DATA).getJSONArray("addressBook");
        List<Address> found = new ArrayList<>();
        for (int i = 0; i < book.length() && found.size() < maxResults; i++) {
            JSONObject entry = book.getJSONObject(i);
            if (entry.getString("address").equalsIgnoreCase(locationName.trim())) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, entry.getString("address"));
                address.setLatitude(entry.getDouble("lat"));
                address.setLongitude(entry.getDouble("long"));
                found.add(address);
            }
        }
        return found;
    }
}
