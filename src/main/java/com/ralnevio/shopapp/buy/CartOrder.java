/*
 * Reads one cart row from the server's JSON. id, name, price and quantity are required, and the
 * constructor throws JSONException when one is absent; shop name and picture URL fall back to an
 * empty string.
 */
package com.ralnevio.shopapp.buy;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** A cart row: keys id, goods_name, goods_price, goods_number, company_name, picture_url. */
public class CartOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String goodsName;
	private String goodsPrice;
	private String goodsNumber;
	private String companyName;
	private String pictureUrl;

	public CartOrder(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		goodsName = obj.getString("goods_name");
		// Price and quantity are kept as the text that was sent and are not parsed into numbers.
		goodsPrice = obj.getString("goods_price");
		goodsNumber = obj.getString("goods_number");
		companyName = obj.optString("company_name");
		pictureUrl = obj.optString("picture_url");
	}

	public int getId() {
		return id;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsNumber() {
		return goodsNumber;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
