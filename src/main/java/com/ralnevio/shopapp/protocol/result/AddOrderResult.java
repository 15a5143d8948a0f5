/*
 * Parses an order-creation reply whose msg field changes shape with the flag.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapResult;

import org.json.JSONObject;

public class AddOrderResult extends SoapResult {

	private int flag;
	private String orderNo;
	private int orderId;
	private String msg;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject root = new JSONObject(json);
		flag = root.getInt("flag");
		// On flag 1, msg is a nested object holding orderno and orderid. On any other flag it is a
		// plain string, and orderNo stays null and orderId stays 0.
		if(1==flag){
			JSONObject obj = root.getJSONObject("msg");
			orderNo = obj.optString("orderno");
			orderId = obj.optInt("orderid");
		}else{
			msg = root.getString("msg");
		}
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

}
