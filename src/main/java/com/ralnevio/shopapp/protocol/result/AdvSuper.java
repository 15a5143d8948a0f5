/*
 * A plain copy of an Adv's id, title, image URL, link and type, without bitmap or mapping. parse
 * reads nothing, so instances get their values through advToSuper.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvSuper extends SoapItem {

	public String title;
	public String imageUrl;
	public String url;
	public int id;
	public int type;

	public AdvSuper(){}
	public AdvSuper(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject result) throws JSONException {
	}

	public void advToSuper(Adv advItem){
		id = advItem.id;
		title = advItem.title;
		imageUrl = advItem.imageUrl;
		type = advItem.type;
		url = advItem.url;
	}

}
