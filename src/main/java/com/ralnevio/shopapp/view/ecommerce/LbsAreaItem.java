package com.ralnevio.shopapp.view.ecommerce;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

/** A province or city of the location lists (keys id, name). */
public class LbsAreaItem extends SoapItem {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public LbsAreaItem() {
	}

	public LbsAreaItem(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject obj) throws JSONException {
		id = obj.getString("id");
		name = obj.getString("name");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
