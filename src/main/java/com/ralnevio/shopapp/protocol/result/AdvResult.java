/*
 * Parses the advertisement reply. Only flag 1 is read, and its msg string is parsed again as an
 * object holding top and bottom arrays, which become list and smallAd. A missing or null array, or
 * another flag, leaves the matching list null. advToSuper rebuilds both lists from an
 * AdvSuperResult.
 */
package com.ralnevio.shopapp.protocol.result;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ralnevio.shopapp.protocol.base.SoapResult;
import com.ralnevio.shopapp.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvResult extends SoapResult {

	public List<Adv> list;
	public List<Adv> smallAd;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject result = new JSONObject(json);
		int flag = result.getInt("flag");
		if (flag != 1)
			return;
		JSONObject obj = new JSONObject(result.getString("msg"));

		// isNull is true both for a missing key and for JSON null.
		if (!obj.isNull("top")) {
			JSONArray array = obj.getJSONArray("top");
			list = new ArrayList<Adv>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject nObj = array.getJSONObject(i);
				Adv item = new Adv(nObj);
				list.add(item);

			}
		}

		if (!obj.isNull("bottom")) {
			smallAd = new ArrayList<Adv>();
			JSONArray array = obj.getJSONArray("bottom");

			for (int i = 0; i < array.length(); i++) {
				JSONObject nObj = array.optJSONObject(i);
				Adv item = new Adv(nObj);
				smallAd.add(item);
				// Bitmaps are requested for bottom ads only, and only when the URL is longer than
				// five characters. A null bitmap leaves the item's bitmap null.
				if(item.imageUrl!=null&&item.imageUrl.length()>5){
					Bitmap pic = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(item.imageUrl,null));
					if(pic!=null){
						item.bitmap = new BitmapDrawable(pic);
					}
				}

			}
		}

	}

	/**
	 * Unlike parseData, this always creates both lists. Mappings are not restored, since AdvSuper
	 * has none. Bitmaps are requested again for the small ads only, under the same URL length
	 * rule.
	 */
	public void advToSuper(AdvSuperResult advSuperResult) {
		list = new ArrayList<Adv>();
		smallAd = new ArrayList<Adv>();
		for(AdvSuper advSuper : advSuperResult.list){
			Adv advItem = new Adv();
			advItem.advToSuper(advSuper);
			list.add(advItem);
		}

		for(AdvSuper advSuper : advSuperResult.smallAd){
			Adv advItem = new Adv();
			advItem.advToSuper(advSuper);
			if(advItem.imageUrl!=null&&advItem.imageUrl.length()>5){
				Bitmap pic = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(advItem.imageUrl,null));
				if(pic!=null){
					advItem.bitmap = new BitmapDrawable(pic);
				}
			}
			smallAd.add(advItem);
		}
	}
}
