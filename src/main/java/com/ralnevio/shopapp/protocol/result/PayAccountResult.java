/*
 * Holds a shop's payment account, taken from the reply's msg object; the getters return null
 * unless flag is 1 and msg is a JSON object, and a key missing inside msg reads as an empty string
 * through optString.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

/** GetPayAccount: {flag, msg:{partner, account, public_key, private_key}}, empty when the shop has none. */
public class PayAccountResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	private String partnerId;
	private String account;
	private String businessPublicKey;
	private String businessPrivateKey;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		JSONObject msg = obj.optJSONObject("msg");
		// A missing flag makes getInt throw and fails the parse; a msg that is not an object just
		// leaves the fields null.
		if (obj.getInt("flag") == 1 && msg != null) {
			partnerId = msg.optString("partner");
			account = msg.optString("account");
			businessPublicKey = msg.optString("public_key");
			businessPrivateKey = msg.optString("private_key");
		}
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getAccount() {
		return account;
	}

	public String getBusinessPublicKey() {
		return businessPublicKey;
	}

	public String getBusinessPrivateKey() {
		return businessPrivateKey;
	}
}
