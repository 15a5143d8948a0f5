package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A topic: its theme (name, image), its inner image and text, and where it leads (mapping). */
public class TopicItem extends SoapItem {
	private static final long serialVersionUID = 1L;
	private int id;
	private String theme_name, theme_img, intheme_img, intheme_content;
	private Mapping mapping;

	public TopicItem(int id) {
		this.id = id;
	}

	public TopicItem(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		theme_name = obj.optString("theme_name");
		theme_img = obj.optString("theme_img");
		intheme_img = obj.optString("intheme_img");
		intheme_content = obj.optString("intheme_content");
		JSONObject map = obj.optJSONObject("mapping");
		if (map != null) {
			mapping = new Mapping(map);
		}
	}

	public int getId() {
		return id;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public String getTheme_img() {
		return theme_img;
	}

	public String getIntheme_img() {
		return intheme_img;
	}

	public String getIntheme_content() {
		return intheme_content;
	}

	public Mapping getMapping() {
		return mapping;
	}

	public static class Mapping implements Serializable {
		private static final long serialVersionUID = 1L;
		private String type, title;
		private ArrayList<Integer> key = new ArrayList<Integer>();

		public Mapping(JSONObject obj) throws JSONException {
			type = obj.optString("type");
			title = obj.optString("title");
			JSONArray array = obj.optJSONArray("key");
			for (int i = 0; array != null && i < array.length(); i++) {
				key.add(array.getInt(i));
			}
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public ArrayList<Integer> getKey() {
			return key;
		}
	}
}
