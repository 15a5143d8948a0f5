/*
 * Request whose method and action type come from the caller; the reply JSON is parsed into a new
 * AddOrderResult, and any parse exception goes to the caller.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.AddOrderResult;

/** AddOrder: an order of goods bought at once (order: [PayOrder]). */
public class AddOrderAction extends SoapAction<AddOrderResult> {

	public AddOrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddOrderResult parseJson(String json) throws Exception {
		AddOrderResult result = new AddOrderResult();
		result.parseData(json);
		return result;
	}
}
