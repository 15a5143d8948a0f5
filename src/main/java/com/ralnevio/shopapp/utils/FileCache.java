package com.ralnevio.shopapp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存: keeps the last good server results so that screens can show them offline. Values are
 * held in memory and, when put with save set, written to a file of their own (Java
 * serialization), so that they survive a restart.
 */
public class FileCache {

	private static FileCache instance;

	private final Map<String, Object> memory = new HashMap<String, Object>();
	private final File dir;

	FileCache(File dir) {
		this.dir = dir;
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache(new File(Util.getExternDir("/wise/cache/")));
		}
		return instance;
	}

	public synchronized void put(String key, Object value, boolean save) {
		memory.put(key, value);
		if (!save) {
			return;
		}
		dir.mkdirs();
		File file = fileOf(key);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(value);
		} catch (Exception e) {
			Log.w("FileCache", "put " + key, e);
			file.delete();
		} finally {
			close(out);
		}
	}

	/**
	 * The value put under key, or null when there is none.
	 */
	public synchronized Object get(String key) {
		if (memory.containsKey(key)) {
			return memory.get(key);
		}
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			Object value = in.readObject();
			memory.put(key, value);
			return value;
		} catch (Exception e) {
			Log.w("FileCache", "get " + key, e);
			return null;
		} finally {
			close(in);
		}
	}

	private File fileOf(String key) {
		return new File(dir, MD5.md5(key));
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
