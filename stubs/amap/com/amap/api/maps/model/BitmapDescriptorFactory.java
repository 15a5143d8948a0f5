// Stand-in for the AMap SDK (device location and map renderer), not served by any registry: lets the app's calls run, with no fix and no drawn map.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_YELLOW = 60.0f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
