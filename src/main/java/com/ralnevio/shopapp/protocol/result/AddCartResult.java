/*
 * Reads the flag and message of an add-to-cart reply. The flag is kept private and exposed only as
 * isSuccess.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

public class AddCartResult extends SoapResult {

	private static final long serialVersionUID = -3083782037744828012L;

	private int flag;

	private String msg;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject root = new JSONObject(json);
		this.flag = root.getInt("flag");
		// optString does not throw when msg is absent.
		setMsg(root.optString("msg"));
	}

	/**
	 * true成功
	 */
	public boolean isSuccess(){
		return 1==flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
