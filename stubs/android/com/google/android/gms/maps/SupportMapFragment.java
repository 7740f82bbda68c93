// Stand-in for Google Play services maps (not served here): a support fragment whose view is a
// blank map placeholder and whose GoogleMap only keeps the camera position.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(getActivity());
        placeholder.setBackgroundColor(Color.rgb(0xCD, 0xE3, 0xC8));
        return placeholder;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
