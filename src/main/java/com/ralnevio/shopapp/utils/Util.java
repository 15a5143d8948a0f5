package com.ralnevio.shopapp.utils;

import java.io.File;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class Util {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getWindowWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Sizes a view for a four-column grid, as MoreActivity.measureSize does: width is
	 * (screen width - 18) / 4 and height is width + 40.
	 */
	public static void measureSize(Context context, View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = (getWindowWidth(context) - 18) / 4;
		lp.height = lp.width + 40;
		v.requestLayout();
	}

	/**
	 * Sets the ListView's height to the sum of its rows (plus dividers), so that it can sit
	 * inside a ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 两点间距离 in metres (great-circle), as a decimal string.
	 */
	public static String getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return String.valueOf(s * 6378137.0);
	}

	/**
	 * The directory sub (e.g. "/wise/img/") on external storage, created if missing.
	 */
	public static String getExternDir(String sub) {
		File dir = new File(Environment.getExternalStorageDirectory(), sub);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
