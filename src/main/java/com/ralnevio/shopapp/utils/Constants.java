package com.ralnevio.shopapp.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ralnevio.shopapp.view.ecommerce.LbsAreaItem;

/**
 * 全局常量和设置. Every field is a mutable static: screens and tests set them at run time.
 */
public class Constants {

	/** The shop server's SOAP endpoint (ProtocolManager posts every doAct call here). */
	public static String SHOP_URL = "http://127.0.0.1:8088/shop";
	/** The chat server's host and port (net.NettyClient connects here). */
	public static String CHAT_HOST = "127.0.0.1";
	public static int CHAT_PORT = 8089;

	/** 行业id, read from res/xml/config.xml by WiseSiteApplication. */
	public static int INDUSTRY_ID;

	/** 定位结果; a latitude of 0.0 means no location is known. */
	public static String LBS_CITY = "";
	public static String LBS_CITYID = "";
	public static String PROVINCEID = "";
	public static double LBS_LATITUDE = 0.0;
	public static double LBS_LONGITUDE = 0.0;

	/**
	 * 城市和省份 (from res/xml/pod.xml): filled on a background thread while screens look names
	 * up in them, so a copy-on-write list.
	 */
	public static List<LbsAreaItem> CITIES = new CopyOnWriteArrayList<LbsAreaItem>();
	public static List<LbsAreaItem> PROVINCES = new CopyOnWriteArrayList<LbsAreaItem>();

	/** Row of the share list whose like was tapped last. */
	public static int zanPosition;

	public static boolean IS_SHOPPINGUNIT = false;
	public static String SHOPPINGUNIT_PROVICEID = "";
	public static String SHOPPINGUNIT_CITYID = "";

	/** 本地版本, sent with the version check. */
	public static String PROTOCAL_VERSION = "";

	public static boolean IS_SANJIYEMIAN = false;

	/** Measured height of the bottom tab bar. */
	public static int BottomHeight;
}
