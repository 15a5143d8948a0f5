package com.ralnevio.shopapp.buy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A goods attribute (colour, size...) with its chosen or offered values below it (keys name, sub). */
public class AttrNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private List<AttrNode> sub = new ArrayList<AttrNode>();

	public AttrNode(JSONObject obj) throws JSONException {
		name = obj.getString("name");
		JSONArray array = obj.optJSONArray("sub");
		for (int i = 0; array != null && i < array.length(); i++) {
			sub.add(new AttrNode(array.getJSONObject(i)));
		}
	}

	public String getName() {
		return name;
	}

	public List<AttrNode> getSub() {
		return sub;
	}
}
