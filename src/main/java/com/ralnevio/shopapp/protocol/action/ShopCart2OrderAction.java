/*
 * Turns cart rows into an order; it adds no params itself, and ShopCart2OrderResult throws when
 * flag is not 1, so a refusal reaches the listener's onError rather than onSucceed.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.ShopCart2OrderResult;

/** ShopCarOrder: turns cart rows (carid) into an order. */
public class ShopCart2OrderAction extends SoapAction<ShopCart2OrderResult> {

	public ShopCart2OrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ShopCart2OrderResult parseJson(String json) throws Exception {
		ShopCart2OrderResult result = new ShopCart2OrderResult();
		result.parseData(json);
		return result;
	}
}
