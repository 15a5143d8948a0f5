// Stand-in for the AMap SDK (device location and map renderer), not served by any registry: lets the app's calls run, with no fix and no drawn map.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private AMapException mException = new AMapException(0);
	private String mAddress, mCountry, mProvince, mCity, mDistrict, mRoad, mPoiName, mCityCode, mAdCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapException getAMapException() {
		return mException;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getRoad() {
		return mRoad;
	}

	public String getPoiName() {
		return mPoiName;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getAdCode() {
		return mAdCode;
	}
}
