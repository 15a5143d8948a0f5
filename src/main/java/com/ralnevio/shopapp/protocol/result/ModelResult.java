/*
 * Indexes the template's tabs by id so getTabItem can look one up directly; it returns null for an
 * id the reply did not contain.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.HashMap;

import org.json.JSONArray;

/** The site template: its tabs by id, from {flag:1, msg:[TabItem...]}. */
public class ModelResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	private HashMap<Integer, TabItem> tabs = new HashMap<Integer, TabItem>();

	@Override
	public void parseData(String json) throws Exception {
		JSONArray array = msgArray(json);
		for (int i = 0; i < array.length(); i++) {
			TabItem tab = new TabItem(array.getJSONObject(i));
			// A later tab with the same id replaces the earlier one in the map.
			tabs.put(tab.id, tab);
		}
	}

	public TabItem getTabItem(int id) {
		return tabs.get(id);
	}
}
