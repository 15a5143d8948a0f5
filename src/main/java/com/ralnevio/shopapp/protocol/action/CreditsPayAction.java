/*
 * Builds the credits-payment call: the constructor passes the server method name to SoapAction,
 * setUserId stores the member id under "userid" in the shared JSON params, and parseJson reads the
 * reply into a fresh CreditsPayResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CreditsPayResult;

/** jifenpay: pays an order (orderid) with credits. */
public class CreditsPayAction extends SoapAction<CreditsPayResult> {

	public CreditsPayAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}

	@Override
	protected CreditsPayResult parseJson(String json) throws Exception {
		CreditsPayResult result = new CreditsPayResult();
		result.parseData(json);
		return result;
	}
}
