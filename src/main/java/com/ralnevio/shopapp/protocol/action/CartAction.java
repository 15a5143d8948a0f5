/*
 * Request with its type and method given by the caller; the reply JSON is parsed into a new
 * CartResult, and parse exceptions go to the caller.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CartResult;

/** ShopCarList: the member's cart rows and their total. */
public class CartAction extends SoapAction<CartResult> {

	public CartAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CartResult parseJson(String json) throws Exception {
		CartResult result = new CartResult();
		result.parseData(json);
		return result;
	}
}
