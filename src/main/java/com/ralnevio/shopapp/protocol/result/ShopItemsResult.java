/*
 * Parses one page of shops; list is replaced with a new ArrayList on each parse, so it is null
 * before parsing and never mixes pages, holding one ShopItem per msg element.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** shopinfo and shop lists: {flag:1, msg:[ShopItem...]}. */
public class ShopItemsResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	public List<ShopItem> list;

	@Override
	public void parseData(String json) throws Exception {
		JSONArray array = msgArray(json);
		list = new ArrayList<ShopItem>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new ShopItem(array.getJSONObject(i)));
		}
	}
}
