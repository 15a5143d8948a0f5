/*
 * One topic page read from JSON: id is required, the theme and inner fields fall back to empty
 * strings, and mapping is set only when the reply carries a mapping object. Mapping reuses the
 * home shortcut's parsing unchanged.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.view.ecommerce.HomeItem;

import org.json.JSONException;
import org.json.JSONObject;

/** A topic: its theme (name, image), its inner image and text, and where it leads (mapping). */
public class TopicItem extends SoapItem {
	private static final long serialVersionUID = 1L;
	private int id;
	private String theme_name, theme_img, intheme_img, intheme_content;
	private Mapping mapping;

	/**
	 * Builds a topic from its id alone, leaving the strings and mapping null until something fills
	 * them.
	 */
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
		// Without a mapping object getMapping returns null, so callers must check before following
		// it.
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

	/** Where a topic leads: the same form as a home shortcut's mapping. */
	public static class Mapping extends HomeItem.ShortcutItem.Mapping {
		private static final long serialVersionUID = 1L;

		public Mapping(JSONObject obj) throws JSONException {
			super(obj);
		}
	}
}
