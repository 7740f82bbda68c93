/*
 * Puts the map's own view inside a new TouchableWrapper each time the view is created and returns
 * the wrapper, so a touch listener can attach to it.
 */
package maptest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view is wrapped in a TouchableWrapper, so touches on the map can be
 * followed.
 */
public class TouchableMapFragment extends SupportMapFragment {
	private TouchableWrapper mTouchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(super.onCreateView(inflater, container, savedInstanceState));
		return mTouchView;
	}

	/**
	 * Throws NullPointerException before onCreateView has run. A listener set on an earlier
	 * wrapper is not moved to a new one here.
	 */
	public void setTouchListener(TouchableWrapper.OnTouchListener listener) {
		mTouchView.setTouchListener(listener);
	}
}
