/*
 * Daily sign-in call: setUserId puts the member id under "userid", and the reply becomes a
 * SignResult holding flag, msg and the credits earned as text.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.SignResult;

/** sign: the daily sign-in that earns credits. */
public class SignAction extends SoapAction<SignResult> {

	public SignAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}

	@Override
	protected SignResult parseJson(String json) throws Exception {
		SignResult result = new SignResult();
		result.parseData(json);
		return result;
	}
}
