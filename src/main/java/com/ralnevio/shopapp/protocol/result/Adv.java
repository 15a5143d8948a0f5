/*
 * An advertisement item: parse fills the required fields and an optional mapping. advToSuper
 * copies the plain fields back in from an AdvSuper. The bitmap is never set here; AdvResult fills
 * it for bottom ads.
 */
package com.ralnevio.shopapp.protocol.result;

import android.graphics.drawable.BitmapDrawable;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adv extends SoapItem {

	public String title;
	public String imageUrl;
	public String url;
	public int id;
	public int type;
	public BitmapDrawable bitmap;
	public AdMapping mapping;

	public Adv(){}

	public Adv(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject result) throws JSONException {
		id = result.getInt("id");
		title = result.getString("title");
		imageUrl = result.getString("imageUrl");
		url = result.getString("url");
		type = result.getInt("type");
		// optJSONObject returns null when mapping is absent or not an object, leaving mapping
		// null.
		JSONObject mappingJson= result.optJSONObject("mapping");
		if(mappingJson!=null){
			mapping = new AdMapping(mappingJson);
		}
	}

	/**
	 * Copies into this Adv; bitmap and mapping are left as they were.
	 */
	public void advToSuper(AdvSuper adv){
		id = adv.id;
		title = adv.title;
		imageUrl = adv.imageUrl;
		type = adv.type;
		url = adv.url;
	}


	/**
	 * Holds the mapping object's ceng, title, type and key list. Every field is read with opt
	 * methods, so absent keys give 0, empty strings or an empty list.
	 */
	public class AdMapping implements Serializable{

		private static final long serialVersionUID = -173403905962992017L;
		private int ceng;
		private String title;
		private ArrayList<Integer> key = new ArrayList<Integer>();
		private String type;

		public AdMapping(JSONObject obj) {
			// A null object leaves the defaults, including the empty key list.
			if(obj!=null){
				ceng=obj.optInt("ceng");
				title=obj.optString("title");
				setType(obj.optString("type"));
				/*** {"title":"服装","ceng":1,"key":[28,-1,-1,-1,-1,-1],"type":"splei"}*/
				JSONArray arr = obj.optJSONArray("key");
				if(arr!=null){
					for(int i=0;i<arr.length();i++){
						// optInt turns non-numeric entries into 0. For example, a key of
						// [28,-1,-1] gives the list 28, -1, -1.
						key.add(arr.optInt(i));
					}
				}
			}

		}

		public int getCeng() {
			return ceng;
		}

		public void setCeng(int ceng) {
			this.ceng = ceng;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public ArrayList<Integer> getKey() {
			return key;
		}
		public void setKey(ArrayList<Integer> key) {
			this.key = key;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
