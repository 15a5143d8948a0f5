// Stand-in for the AMap SDK (device location and map renderer), not served by any registry: lets the app's calls run, with no fix and no drawn map.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		return this;
	}
}
