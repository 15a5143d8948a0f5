package com.ralnevio.shopapp.protocol.base;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SoapResult implements Serializable {

	/**
	 * Receives the raw reply text and leaves any exception to the caller.
	 */
	public abstract void parseData(String json) throws Exception;

	/** The msg array of a {flag:1, msg:[...]} reply; empty for any other flag. */
	protected static JSONArray msgArray(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		return obj.getInt("flag") == 1 ? new JSONArray(obj.getString("msg")) : new JSONArray();
	}

}
