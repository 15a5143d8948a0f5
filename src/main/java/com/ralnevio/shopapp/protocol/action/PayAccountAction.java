/*
 * Asks for a shop's payment account; this class adds no params, so companyid and type must come
 * from the caller through addJsonParam, and the reply is parsed into a PayAccountResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.PayAccountResult;

/** GetPayAccount: a shop's payment account (companyid, type). */
public class PayAccountAction extends SoapAction<PayAccountResult> {

	public PayAccountAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected PayAccountResult parseJson(String json) throws Exception {
		PayAccountResult result = new PayAccountResult();
		result.parseData(json);
		return result;
	}
}
