/*
 * Password change call that returns only the reply's "info" code as a string; a reply without info
 * throws and reaches onError.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;

import org.json.JSONObject;

/** changepassword: the reply's code (500 changed, 501-506 refused). */
public class UpdatePwdAction extends SoapAction<String> {

	public UpdatePwdAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected String parseJson(String json) throws Exception {
		return new JSONObject(json).getString("info");
	}
}
