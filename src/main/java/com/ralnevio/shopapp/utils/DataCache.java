package com.ralnevio.shopapp.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存: the app-wide key/value store (login state and the like). A null value is kept as null.
 */
public class DataCache {

	private static DataCache instance;

	private final Map<String, Object> map = new HashMap<String, Object>();

	private DataCache() {
	}

	public static synchronized DataCache getInstance() {
		if (instance == null) {
			instance = new DataCache();
		}
		return instance;
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}
}
