/*
 * Moves an order to a new status; orderid and orderstatus come from the caller through
 * addJsonParam, and UpdateOrderStatusResult throws on a flag other than 1, so a refusal lands in
 * onError.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.UpdateOrderStatusResult;

/** Upgradeorders: moves an order (orderid) to a status (orderstatus). */
public class UpdateOrderStatusAction extends SoapAction<UpdateOrderStatusResult> {

	public UpdateOrderStatusAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected UpdateOrderStatusResult parseJson(String json) throws Exception {
		UpdateOrderStatusResult result = new UpdateOrderStatusResult();
		result.parseData(json);
		return result;
	}
}
