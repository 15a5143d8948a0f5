/*
 * Sends a merchant application and returns only the reply's "info" string, such as 500; getString
 * throws if info is missing, which SoapAction routes to onError.
 */
package com.ralnevio.shopapp.protocol.action;

import com.ralnevio.shopapp.protocol.base.SoapAction;

import org.json.JSONObject;

/** shoprequest: a merchant application; the reply's code (500 stored, 501-503 refused). */
public class ShoppingGunitAction extends SoapAction<String> {

	public ShoppingGunitAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected String parseJson(String json) throws Exception {
		return new JSONObject(json).getString("info");
	}
}
