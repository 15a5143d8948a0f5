/*
 * Credits query: setUserId puts the member id under "userid" in the JSON params sent with the
 * method name, and parseJson hands the reply text to a new CreditsResult to fill.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CreditsResult;

/** getjifen: the member's credits and used credits. */
public class GetCreditsAction extends SoapAction<CreditsResult> {

	public GetCreditsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}

	@Override
	protected CreditsResult parseJson(String json) throws Exception {
		CreditsResult result = new CreditsResult();
		result.parseData(json);
		return result;
	}
}
