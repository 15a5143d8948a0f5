package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

/** share: {flag, msg, addjifen}: the credits the share earned, or why it was refused. */
public class ShareResult extends SoapResult {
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
