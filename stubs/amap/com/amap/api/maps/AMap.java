// Stand-in for the AMap SDK (device location and map renderer), not served by any registry: lets the app's calls run, with no fix and no drawn map.
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final UiSettings mUiSettings = new UiSettings();

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationType(int type) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}
}
