/*
 * Reads the shop's title and phone from the reply; msg is read with getString and parsed again, so
 * it may arrive as an object or as a JSON string. When flag is not 1 both getters return null.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

/** getShopDetail: {flag:1, msg:{title, phone}}. */
public class ShopDetailResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	private String title;
	private String phoneNumber;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		if (obj.getInt("flag") == 1) {
			JSONObject msg = new JSONObject(obj.getString("msg"));
			title = msg.optString("title");
			phoneNumber = msg.optString("phone");
		}
	}

	public String getTitle() {
		return title;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
