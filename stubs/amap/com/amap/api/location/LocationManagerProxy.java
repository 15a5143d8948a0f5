// Stand-in for the AMap SDK (device location and map renderer), not served by any registry: lets the app's calls run, with no fix and no drawn map.
package com.amap.api.location;

import android.content.Context;

/** There is no location device here: requests are taken and no fix is ever reported. */
public class LocationManagerProxy {

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
	}

	public void removeUpdates(AMapLocationListener listener) {
	}

	public void destroy() {
	}
}
