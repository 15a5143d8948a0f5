/*
 * Fetches the site's shop name and phone with no params of its own; each reply is parsed into a
 * new ShopDetailResult, whose fields stay null unless flag is 1.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.ShopDetailResult;

/** getShopDetail: the site's shop name and phone. */
public class ShopDetailAction extends SoapAction<ShopDetailResult> {

	public ShopDetailAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ShopDetailResult parseJson(String json) throws Exception {
		ShopDetailResult result = new ShopDetailResult();
		result.parseData(json);
		return result;
	}
}
