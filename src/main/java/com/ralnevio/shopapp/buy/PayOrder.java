/*
 * Collects an order the user is about to place through setters and turns it into two independent
 * outputs. toJson builds the order object for the server. toPayString builds quoted key=value text
 * for the payment service and appends an RSA signature computed over that exact text. Neither call
 * changes the object's fields.
 */
package com.ralnevio.shopapp.buy;

import android.util.Base64;

import java.io.Serializable;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An order about to be placed: AddOrder's "order" entry, and the signed order text for payment. */
public class PayOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId, accountID, shopId, shopPhone, title, receiver, phone, country, province, city,
			district, address, zipCode, payWay, shippingFee, goodsAmount, goodsJson;
	/**
	 * As a primitive int, orderstatus is written as 0 until setOrderstatus is called.
	 */
	private int orderstatus;

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			// In org.json a put with a null value removes the key, so string fields that were
			// never set are absent from the output.
			obj.put("userid", userId).put("accountid", accountID).put("shopid", shopId).put("shopphone", shopPhone)
					.put("title", title).put("receiver", receiver).put("phone", phone).put("country", country)
					.put("province", province).put("city", city).put("district", district).put("address", address)
					.put("zipcode", zipCode).put("pay_way", payWay).put("shippingfee", shippingFee)
					.put("goodsamount", goodsAmount).put("orderstatus", orderstatus);
			// goodsJson is parsed here, not in its setter. Invalid text throws JSONException,
			// which is caught below, and obj is returned with every field except goods.
			if (goodsJson != null) {
				obj.put("goods", new JSONArray(goodsJson));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** The order as the payment service reads it, signed (RSA, SHA-1) with the shop's private key. */
	public String toPayString(String partner, String seller, String privateKey, int orderId, String orderNo) {
		// The total is goods amount plus shipping, formatted with two decimals in US locale so the
		// separator is a dot. For example, "12.5" and "8" give "20.50"; a null or unparsable
		// amount counts as 0.
		String total = String.format(java.util.Locale.US, "%.2f", number(goodsAmount) + number(shippingFee));
		// The trade number is orderNo, or orderId as text when orderNo is null or empty; title
		// fills both subject and body.
		String info = "partner=\"" + partner + "\"&seller_id=\"" + seller + "\"&out_trade_no=\""
				+ (orderNo == null || orderNo.length() == 0 ? String.valueOf(orderId) : orderNo)
				+ "\"&subject=\"" + title + "\"&body=\"" + title + "\"&total_fee=\"" + total
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(info.getBytes("UTF-8"));
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			// The Base64 signature can contain +, / and =, so it is URL-encoded before being
			// quoted into the text.
			return info + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		} catch (Exception e) {
			e.printStackTrace();
			// On any signing failure the unsigned text is returned, so the caller gets a string
			// without sign fields instead of an exception.
			return info;
		}
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	/** The goods as a JSON array text: [{goodsid, number, attrs}...]. */
	public void setGoodsJson(String goodsJson) {
		this.goodsJson = goodsJson;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}
}
