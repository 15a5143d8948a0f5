/*
 * One shop read from a JSON object: shopid and name are required and throw when missing, while the
 * other keys fall back to 0, empty strings or 0.0. imageUrls arrives as one comma-separated string
 * and is split into an array.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A shop: keys shopid, userId, name, address, phone, officialWebsite, description, logoImageUrl, imageUrls, level, latitude, longitude. */
public class ShopItem extends SoapItem {
	private static final long serialVersionUID = 1L;
	public int shopId;
	public int userId;
	public String shopName;
	public String address;
	public String phone;
	public String website;
	public String description;
	public String logoImageUrl;
	public String[] imageUrls;
	public int level;
	public double latitude;
	public double longitude;

	public ShopItem() {
	}

	public ShopItem(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject obj) throws JSONException {
		shopId = obj.getInt("shopid");
		userId = obj.optInt("userId");
		shopName = obj.getString("name");
		address = obj.optString("address");
		phone = obj.optString("phone");
		website = obj.optString("officialWebsite");
		description = obj.optString("description");
		logoImageUrl = obj.optString("logoImageUrl");
		// comma-separated, as BussnissItem's imageUrls
		ArrayList<String> urls = new ArrayList<String>();
		for (String url : obj.optString("imageUrls").split(",")) {
			// Pieces shorter than five characters are dropped, so an absent imageUrls, which
			// splits into a single empty piece, gives an empty array. For example "a.jpg,,b.png"
			// gives two urls.
			if (url.length() >= 5) {
				urls.add(url);
			}
		}
		imageUrls = urls.toArray(new String[urls.size()]);
		level = obj.optInt("level");
		latitude = obj.optDouble("latitude", 0);
		longitude = obj.optDouble("longitude", 0);
	}
}
