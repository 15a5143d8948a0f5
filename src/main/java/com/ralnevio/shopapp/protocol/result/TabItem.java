/*
 * One tab of the site template; id and title are required, and index bar entries are read only
 * when indexbar is an array, so an absent or non-array value leaves an empty list, never null.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A tab of the site template: its id, title and index bar (keys id, title, indexbar). */
public class TabItem extends SoapItem {
	private static final long serialVersionUID = 1L;
	public int id;
	public String title;
	public List<IndexerBarEntry> indexBarList;

	public TabItem(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		title = obj.getString("title");
		indexBarList = new ArrayList<IndexerBarEntry>();
		JSONArray array = obj.optJSONArray("indexbar");
		for (int i = 0; array != null && i < array.length(); i++) {
			indexBarList.add(new IndexerBarEntry(array.getJSONObject(i)));
		}
	}
}
