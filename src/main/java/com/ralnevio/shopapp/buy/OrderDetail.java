/*
 * Holds one order parsed from the server's JSON, with its goods lines built as nested GoodsDetail
 * objects in the same pass. Only orderid, orderno and orderstatus are required; every other scalar
 * falls back to an empty string, and a missing goods array leaves an empty list. Because the whole
 * tree is serialized together, GoodsDetail and AttrNode have to stay Serializable as well.
 */
package com.ralnevio.shopapp.buy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order of OrderLists: keys orderid, orderno, title, addtime, goodscount, pictureurl, buy_type,
 * jfcount, ordertotal, orderstatus, express_type, express_no, express_company, shopid, goods.
 */
public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * userId is never read from JSON; it stays null until setUserId is called.
	 */
	private String orderId, orderNo, title, addTime, goodsCount, pictureUrl, buy_type, jfcount, orderTotal,
			orderstatus, express_type, express_no, express_company, shopId, userId;
	/**
	 * getGoodsList hands out this list itself, so a caller that changes it changes the order.
	 */
	private ArrayList<GoodsDetail> goodsList = new ArrayList<GoodsDetail>();

	public OrderDetail(JSONObject obj) throws JSONException {
		orderId = obj.getString("orderid");
		orderNo = obj.getString("orderno");
		title = obj.optString("title");
		addTime = obj.optString("addtime");
		goodsCount = obj.optString("goodscount");
		pictureUrl = obj.optString("pictureurl");
		buy_type = obj.optString("buy_type");
		jfcount = obj.optString("jfcount");
		orderTotal = obj.optString("ordertotal");
		orderstatus = obj.getString("orderstatus");
		express_type = obj.optString("express_type");
		express_no = obj.optString("express_no");
		express_company = obj.optString("express_company");
		shopId = obj.optString("shopid");
		// optJSONArray gives null when the key is missing or is not an array, and the loop
		// condition then runs zero times.
		JSONArray goods = obj.optJSONArray("goods");
		for (int i = 0; goods != null && i < goods.length(); i++) {
			// A goods entry without a name throws and aborts parsing of the whole order, because
			// GoodsDetail requires that key.
			goodsList.add(new GoodsDetail(goods.getJSONObject(i)));
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTitle() {
		return title;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getBuy_type() {
		return buy_type;
	}

	public String getJfcount() {
		return jfcount;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public String getExpress_type() {
		return express_type;
	}

	public String getExpress_no() {
		return express_no;
	}

	public String getExpress_company() {
		return express_company;
	}

	public String getShopId() {
		return shopId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ArrayList<GoodsDetail> getGoodsList() {
		return goodsList;
	}

	/** One goods line of an order: keys name, price, number, subtotal, pic, attrs. */
	public static class GoodsDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * price, number and subtotal stay as text, so any sum over them has to parse them first.
		 */
		private String name, price, number, subTotal, pic;
		private List<AttrNode> attrs = new ArrayList<AttrNode>();

		/**
		 * Only name is required here; each attrs entry becomes an AttrNode, which can hold further
		 * sub-values of its own.
		 */
		public GoodsDetail(JSONObject obj) throws JSONException {
			name = obj.getString("name");
			price = obj.optString("price");
			number = obj.optString("number");
			subTotal = obj.optString("subtotal");
			pic = obj.optString("pic");
			JSONArray array = obj.optJSONArray("attrs");
			for (int i = 0; array != null && i < array.length(); i++) {
				attrs.add(new AttrNode(array.getJSONObject(i)));
			}
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getNumber() {
			return number;
		}

		public String getSubTotal() {
			return subTotal;
		}

		public String getPic() {
			return pic;
		}

		public List<AttrNode> getAttrs() {
			return attrs;
		}
	}
}
