/*
 * Login or register call, depending on the method name given; each setter writes one string param
 * into the shared JSON object, and setting a key again replaces its value, so the action can be
 * edited and resubmitted. The reply becomes a LoginResult.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.LoginResult;

/** chklogin (log in) and register: the member's details. */
public class LoginAction extends SoapAction<LoginResult> {

	public LoginAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setUserName(String userName) {
		addJsonParam("username", userName);
	}

	public void setPassword(String password) {
		addJsonParam("password", password);
	}

	public void setIntroducer(String introducer) {
		addJsonParam("introducer", introducer);
	}

	public void setUUID(String uuid) {
		addJsonParam("uuid", uuid);
	}

	@Override
	protected LoginResult parseJson(String json) throws Exception {
		LoginResult result = new LoginResult();
		result.parseData(json);
		return result;
	}
}
