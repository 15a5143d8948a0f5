/*
 * Base for serializable items built from one JSON object. The JSON constructor calls the
 * subclass's parse and swallows a JSONException, so a partly filled item is still returned.
 */
package com.ralnevio.shopapp.protocol.base;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SoapItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public SoapItem() {

	}

	public SoapItem(JSONObject result) {
		try {
			parse(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public abstract void parse(final JSONObject result) throws JSONException;
}
