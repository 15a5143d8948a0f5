/*
 * A business listing parsed field by field from one JSON object. Only id, phone and description
 * are required. Every other key is read only when present and not null, otherwise its field keeps
 * its default, 0 or null.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BussnissItem extends SoapItem implements Serializable {
	private static final long serialVersionUID = 362821798533116973L;

	public BussnissItem() {}

	public BussnissItem(JSONObject obj) {
		super(obj);
	}

	public int id;
	public String phone;
	public String description;
	public String title;
	public String price;
	public String time;
	public String souce;
	public String company;
	public String[] iconURL;
	public int commtNum;
	public int favoraterNum;
	public String contactor;
	public int shopId;
	public int userId;
	public double longitude;
	public double latitude;
	public String discountPrice;
	public String saleCount;
	public String onHand;
	public String sendType;
	public int jfbuy_type;
	public int jfcount;

	@Override
	public void parse(JSONObject result) throws JSONException {
		// These three keys are read without a check. If one is missing the throw stops parsing,
		// and SoapItem's constructor leaves every later field at its default.
		id = result.getInt("id");
		phone = result.getString("phone");
		description = result.getString("description");
		if (!result.isNull("name"))
			title = result.getString("name");
		// When both name and title are present, title wins. For example, name "A" with title "B"
		// gives title "B".
		if (!result.isNull("title"))
			title = result.getString("title");
		if (!result.isNull("price"))
			price = result.getString("price");
		if (!result.isNull("time"))
			time = result.getString("time");
		if (!result.isNull("source"))
			souce = result.getString("source");
		if (!result.isNull("company"))
			company = result.getString("company");
		if (!result.isNull("imageUrls")) {
			String[] temp = result.getString("imageUrls").split(",");
			ArrayList<String>  tempBuff = new ArrayList<String>();
			for(String url:temp){
				if(url!=null&&url.length()>=5){
					tempBuff.add(url);
				}
			}
			iconURL= new String[tempBuff.size()];
			tempBuff.toArray(iconURL);
		}
		// The recommended key fills commtNum, and countOfFavorater fills favoraterNum.
		if (!result.isNull("recommended"))
			commtNum = result.getInt("recommended");
		if (!result.isNull("countOfFavorater"))
			favoraterNum = result.getInt("countOfFavorater");
		if (!result.isNull("contactor"))
			contactor = result.getString("contactor");
		// getInt also accepts numeric strings, so a shopid sent as "12" still parses.
		if(!result.isNull("shopid"))
			shopId =result.getInt("shopid");
		if (!result.isNull("userId"))
			userId = result.getInt("userId");
		if (!result.isNull("discount_price"))
			discountPrice = result.getString("discount_price");
		if (!result.isNull("sale_count"))
			saleCount = result.getString("sale_count");
		if (!result.isNull("onhand"))
			onHand = result.getString("onhand");
		if (!result.isNull("send_type"))
			sendType = result.getString("send_type");
		// Besides the null check, the text form must pass Util.isEmpty as false before getDouble
		// runs. Otherwise longitude stays 0.0, and the same rule applies to latitude.
		if (!result.isNull("longitude")&&!Util.isEmpty(result.optString("longitude")))
			longitude = result.getDouble("longitude");
		if (!result.isNull("latitude")&&!Util.isEmpty(result.optString("latitude")))
			latitude = result.getDouble("latitude");
		if (!result.isNull("jfbuy_type"))
			jfbuy_type = result.getInt("jfbuy_type");
		if(!result.isNull("jfcount"))
			jfcount = result.getInt("jfcount");
	}

}
