/*
 * Maps a company profile JSON object onto public fields, then passes the logo URL to
 * ImageLoader.getBitmap, ignoring the returned bitmap.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUSResult extends SoapItem {
	public int id;
	public String phoneNumber;
	public String website;
	public String introduction;
	public String email;
	public String address;
	public String companyName;
	public String logoUrl;
		
	public AboutUSResult(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject result) throws JSONException {
		id = result.getInt("id");
		phoneNumber = result.getString("phone");
		website = result.getString("officialWebsite");
		introduction = result.getString("description");
		email = result.getString("email");
		address = result.getString("address");
		companyName = result.getString("name");
		logoUrl = result.getString("logoImageUrl");
		ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(logoUrl,null));
	}
}
