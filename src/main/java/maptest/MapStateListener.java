/*
 * Turns camera moves and finger touches into four callbacks for subclasses to implement. Two flags
 * make settle and unsettle fire only on a change. A camera move always unsettles the map and
 * settles it again at once when no finger is down; otherwise it settles only when the finger
 * lifts. A touch with no camera move leaves the map settled, so the release reports nothing new.
 * The fragment's view must exist before construction, because the touch listener is set on its
 * wrapper.
 */
package maptest;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Follows the map's touches and camera: touched and released by the finger, unsettled while the
 * camera moves, settled each time it comes to rest.
 */
public abstract class MapStateListener {
	private boolean mMapTouched = false;
	/**
	 * Starts false, so the first camera move reports only onMapSettled, with no onMapUnsettled
	 * before it.
	 */
	private boolean mMapSettled = false;

	public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment) {
		// The map keeps one camera-change listener, so any listener set on it before is replaced.
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				unsettleMap();
				if (!mMapTouched) {
					settleMap();
				}
			}
		});
		touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
			@Override
			public void onTouch() {
				mMapTouched = true;
				onMapTouched();
			}

			@Override
			public void onRelease() {
				mMapTouched = false;
				onMapReleased();
				settleMap();
			}
		});
	}

	private void unsettleMap() {
		if (mMapSettled) {
			mMapSettled = false;
			onMapUnsettled();
		}
	}

	private void settleMap() {
		if (!mMapSettled) {
			mMapSettled = true;
			onMapSettled();
		}
	}

	public abstract void onMapTouched();

	public abstract void onMapReleased();

	public abstract void onMapUnsettled();

	public abstract void onMapSettled();
}
