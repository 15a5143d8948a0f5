/*
 * Collects one OrderDetail per element of the reply's msg array; orders starts empty with the
 * object and is only appended to, so each parse adds to it.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.buy.OrderDetail;
import com.ralnevio.shopapp.protocol.base.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;

/** OrderLists: {flag:1, msg:[OrderDetail...]}. */
public class CompleteOrderResult extends SoapResult {
	private static final long serialVersionUID = 1L;
	public ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();

	@Override
	public void parseData(String json) throws Exception {
		JSONArray array = msgArray(json);
		for (int i = 0; i < array.length(); i++) {
			orders.add(new OrderDetail(array.getJSONObject(i)));
		}
	}
}
