// Stand-in for the AMap SDK (device location and map renderer), not served by any registry: lets the app's calls run, with no fix and no drawn map.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
