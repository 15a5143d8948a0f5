/*
 * Request with the fixed type ACTION_COMMON and method "getbanner"; the reply JSON is parsed into
 * a new AdvResult, and parse exceptions go to the caller.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.AdvResult;

/** getbanner: the top and bottom banners. */
public class BannerAction extends SoapAction<AdvResult> {

	public BannerAction() {
		super(ACTION_TYPE.ACTION_COMMON, "getbanner");
	}

	@Override
	protected AdvResult parseJson(String json) throws Exception {
		AdvResult result = new AdvResult();
		result.parseData(json);
		return result;
	}
}
