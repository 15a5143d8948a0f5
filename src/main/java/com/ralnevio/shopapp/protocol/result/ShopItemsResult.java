package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** shopinfo and shop lists: {flag:1, msg:[ShopItem...]}. */
public class ShopItemsResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	public List<ShopItem> list;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		list = new ArrayList<ShopItem>();
		if (obj.getInt("flag") == 1) {
			JSONArray array = new JSONArray(obj.getString("msg"));
			for (int i = 0; i < array.length(); i++) {
				list.add(new ShopItem(array.getJSONObject(i)));
			}
		}
	}
}
