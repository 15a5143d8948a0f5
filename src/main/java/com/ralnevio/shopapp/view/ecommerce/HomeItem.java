/*
 * Parses one section of the home data from JSON into its id, its title and three lists: shortcuts,
 * a recursive menu tree and topics. SoapItem's constructor drives parse, which builds the lists
 * itself. Nested MenuItem, ShortcutItem and Mapping objects parse their own JSON in their
 * constructors. The getters hand out the lists themselves, so a caller's changes show in the item.
 */
package com.ralnevio.shopapp.view.ecommerce;

import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.result.TopicItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One section of the gettype reply: its tab id and title, the home shortcuts, the menu tree and
 * the topics. Only id and title are required.
 */
public class HomeItem extends SoapItem {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	// filled by parse, which SoapItem's constructor runs before any field initializer would
	private ArrayList<ShortcutItem> shortcuts;
	private ArrayList<MenuItem> menus;
	private ArrayList<TopicItem> infos;

	public HomeItem(JSONObject obj) {
		super(obj);
	}

	@Override
	public void parse(JSONObject obj) throws JSONException {
		// getInt and getString throw JSONException when id or title is missing, and that fails the
		// whole item.
		id = obj.getInt("id");
		title = obj.getString("title");
		// The lists are created even when their arrays are absent, so after a successful parse the
		// getters give empty lists, never null.
		shortcuts = new ArrayList<ShortcutItem>();
		menus = new ArrayList<MenuItem>();
		infos = new ArrayList<TopicItem>();
		JSONArray array = obj.optJSONArray("shortcuts");
		// getJSONObject throws if an entry is not an object, so one bad entry fails the item.
		for (int i = 0; array != null && i < array.length(); i++) {
			shortcuts.add(new ShortcutItem(array.getJSONObject(i)));
		}
		array = obj.optJSONArray("menus");
		for (int i = 0; array != null && i < array.length(); i++) {
			menus.add(new MenuItem(array.getJSONObject(i)));
		}
		array = obj.optJSONArray("infos");
		for (int i = 0; array != null && i < array.length(); i++) {
			infos.add(new TopicItem(array.getJSONObject(i)));
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<ShortcutItem> getShortcuts() {
		return shortcuts;
	}

	public ArrayList<MenuItem> getMenus() {
		return menus;
	}

	public ArrayList<TopicItem> getInfos() {
		return infos;
	}

	/** A menu entry with its sub-menus (keys id, title, sub). */
	public static class MenuItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String title;
		/**
		 * Initialised at declaration, so a menu with no "sub" key has an empty list and getSub
		 * never returns null.
		 */
		private ArrayList<MenuItem> sub = new ArrayList<MenuItem>();

		public MenuItem(JSONObject obj) throws JSONException {
			id = obj.getInt("id");
			title = obj.getString("title");
			JSONArray array = obj.optJSONArray("sub");
			for (int i = 0; array != null && i < array.length(); i++) {
				// Recurses for each sub-menu, so the tree can be of any depth, and a bad entry
				// anywhere throws out of the top-level constructor.
				sub.add(new MenuItem(array.getJSONObject(i)));
			}
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public ArrayList<MenuItem> getSub() {
			return sub;
		}
	}

	/** A home shortcut (keys imageUrl, url, title, mapping). */
	public static class ShortcutItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private String imageUrl, url, title;
		private Mapping mapping;

		public ShortcutItem(JSONObject obj) throws JSONException {
			imageUrl = obj.optString("imageUrl");
			url = obj.optString("url");
			title = obj.optString("title");
			JSONObject map = obj.optJSONObject("mapping");
			if (map != null) {
				// mapping stays null when there is no "mapping" object, so callers of getMapping
				// must check for null.
				mapping = new Mapping(map);
			}
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		public Mapping getMapping() {
			return mapping;
		}

		/** Where a shortcut leads: a type (supply_demand, news, lbs, shop), a title and the menu levels. */
		public static class Mapping implements Serializable {
			private static final long serialVersionUID = 1L;
			private String type, title;
			private ArrayList<Integer> key = new ArrayList<Integer>();

			public Mapping(JSONObject obj) throws JSONException {
				type = obj.optString("type");
				title = obj.optString("title");
				JSONArray array = obj.optJSONArray("key");
				for (int i = 0; array != null && i < array.length(); i++) {
					// getInt throws for entries that aren't numbers, and that fails the shortcut
					// and with it the whole HomeItem.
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
}
