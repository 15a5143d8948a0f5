package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.RegionResult;

/** PcdLink: the provinces (type 0), or the cities (1) or districts (2) of a parentid. */
public class RegionAction extends SoapAction<RegionResult> {

	public RegionAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected RegionResult parseJson(String json) throws Exception {
		RegionResult result = new RegionResult();
		result.parseData(json);
		return result;
	}
}
