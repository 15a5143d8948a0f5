package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

/** ShopCarOrder: {flag, msg}; a refusal (flag not 1) fails the parse, so it reaches onError. */
public class ShopCart2OrderResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	public int flag;
	public String msg;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		flag = obj.getInt("flag");
		msg = obj.optString("msg");
		if (flag != 1) {
			throw new Exception(msg);
		}
	}
}
