package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

/** sign: {flag, msg, addjifen}: the credits the sign-in earned, or why it was refused. */
public class SignResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	public int flag;
	public String addCredicts;
	public String msg;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		flag = obj.getInt("flag");
		msg = obj.optString("msg");
		addCredicts = obj.optString("addjifen");
	}
}
