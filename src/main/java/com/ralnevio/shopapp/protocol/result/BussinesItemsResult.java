/*
 * Parses a business item list reply. On flag 1, the msg string is parsed again as an array and
 * each element becomes a BussnissItem. Any other flag leaves list null.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BussinesItemsResult extends SoapResult {
	public List<SoapItem> list;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject result = new JSONObject(json);
		int flag = result.getInt("flag");
		if (flag != 1)
			return;
		JSONArray array = new JSONArray(result.getString("msg"));

		list = new ArrayList<SoapItem>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws for an element that is not an object, and that exception
			// propagates out of parseData.
			BussnissItem item = new BussnissItem(array.getJSONObject(i));
			list.add(item);
		}
	}
}
