/*
 * Delete call whose server method name the caller picks; it sets no params itself, so the caller
 * adds them with addJsonParam before submitting, and the reply becomes a DelCartResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.DelCartResult;

/** DelShopCar (cart rows by shopcarid) and DelOrder (orders by orderid). */
public class DelCartItemAction extends SoapAction<DelCartResult> {

	public DelCartItemAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected DelCartResult parseJson(String json) throws Exception {
		DelCartResult result = new DelCartResult();
		result.parseData(json);
		return result;
	}
}
