package com.ralnevio.shopapp.view.ecommerce;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

/** A place nearby (keys id, name, latitude, longitude). */
public class LbsItem extends SoapItem {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private double latitude;
	private double longitude;

	public LbsItem(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		name = obj.optString("name");
		latitude = obj.optDouble("latitude", 0);
		longitude = obj.optDouble("longitude", 0);
	}
}
