// Stand-in for the AMap SDK (device location and map renderer), not served by any registry: lets the app's calls run, with no fix and no drawn map.
package com.amap.api.location;

public class AMapException extends Exception {

	private final int mErrorCode;

	public AMapException(int errorCode) {
		mErrorCode = errorCode;
	}

	/** 0 means no error. */
	public int getErrorCode() {
		return mErrorCode;
	}
}
