/*
 * Wraps android.util.Log so that every call is dropped while the public DEBUG flag is false.
 */
package com.ralnevio.shopapp.utils;

/**
 * android.util.Log, written only while DEBUG is set.
 */
public class Log {

	/**
	 * Public and mutable, and each method reads it at call time, so a change takes effect at once.
	 */
	public static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			android.util.Log.w(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}
}
