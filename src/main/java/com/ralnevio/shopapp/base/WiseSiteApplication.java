/*
 * Sets up app-wide services when the process starts and then holds state shared between screens.
 * onCreate stores the singleton first, then registers the crash handler, opens the three
 * databases, prepares the image cache, reads settings from the config XML resource and finally
 * starts the push service. Screens reach this object through getContext() and read or replace the
 * cached results, lists and flags through its getters, setters and public fields.
 */
package com.ralnevio.shopapp.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.DataSetObserver;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.database.ChatSystemDB;
import com.ralnevio.shopapp.database.SearKeyDB;
import com.ralnevio.shopapp.protocol.result.GoodsAttrResult;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.protocol.result.ModelResult;
import com.ralnevio.shopapp.push.PushService;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.item.ForumBBSEntity;
import com.chanceapp.guangjiewang.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WiseSiteApplication extends Application
{
	
	public Handler mHandler;
	public SharedPreferences mPreference;
	public static boolean isShopBack = false;
	public static boolean IS_NEW_DATA = false;
	public  String MINE_ICON;
	public Map<Long, String> FRIEND_MAP = new HashMap<Long, String>();
	public List<ForumBBSEntity> forumBBSLists = new ArrayList<ForumBBSEntity>();
	public List<Activity> activitys = new ArrayList<Activity>();
		
	private String wiseTheme;
	private String businessPublicKey;
	private boolean enablePay;
	
	/**
	 * 网站模板载入
	 */
	private ModelResult mModelResult;
	private Hashtable<String, DataSetObserver> modelLoad;
	
	private HomeResult homeResult;
	
	private GoodsAttrResult goodsAttrResult;

	/**
	 * Assigned only in onCreate, so getContext() returns null if it is called before the
	 * application has been created.
	 */
	private static WiseSiteApplication instance;
	
	public static boolean isStart = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Assigned before any other setup, so code run by the later init calls can already reach
		// the application through getContext().
		instance = this;
		CrashHandler crashHandler = CrashHandler.getInstance(); 
				//注册crashHandler 
		crashHandler.init(getApplicationContext());
		mHandler = new Handler();
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		modelLoad = new Hashtable<String, DataSetObserver>();
		SearKeyDB.initDB(this);
		ChatSystemDB.initDB(this);
		ChatMsgDb.initDB(this);
		ImageLoader.init(this,0, Util.getExternDir("/wise/img/"));
		ImageLoader.getInstance().clearFile(2);
		loadConfig();
		// Set only after the databases, image cache and config are ready, and just before the push
		// service is started.
		isStart = true;
		startService(new Intent(this, PushService.class));

	}

	/**
	 * 解析config.xml
	 */
	private void loadConfig()
	{
		XmlResourceParser xml = getResources().getXml(R.xml.config);
		try
		{
			// The first next() moves the parser past the start-of-document event, so the loop
			// begins at the first real event.
			xml.next();
			int eventType = xml.getEventType();
			// Holds the name of the most recent start tag, so each TEXT event is matched to the
			// element opened before it; for example <theme>dark</theme> sets key to "theme" and
			// then passes "dark" to setWiseTheme.
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					key = xml.getName();
					if (key.equals("enablePay"))
					{
						// Read from the element's "value" attribute, which defaults to true when
						// the attribute is absent; if no enablePay element exists, the field keeps
						// Java's default of false.
						enablePay = xml.getAttributeBooleanValue(null, "value",
								true);
					}
				} else if (eventType == XmlPullParser.TEXT)
				{
					// Text that comes before any start tag has no key and is ignored.
					if (Util.isEmpty(key)) {
						// text outside any element: skip it
					} else {
						if (key.equals("theme")) {
							setWiseTheme(xml.getText());
						}
						
						if (key.equals("industry_id")) {
							Constants.INDUSTRY_ID = Integer.parseInt(xml.getText());
						}
					}
				}

				// A parse or IO error ends the loop, and any settings already read stay in place.
				xml.next();
				eventType = xml.getEventType();
			}
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
		
	public Handler getHandler()
	{
		return mHandler;
	}
	
	/**
	 * 获取当前的application
	 * 
	 * @return WiseSiteApplication
	 */
	public static WiseSiteApplication getContext()
	{
		return instance;
	}
	
	public GoodsAttrResult getGoodsAttrResult() {
		return goodsAttrResult;
	}

	public void setGoodsAttrResult(GoodsAttrResult goodsAttrResult) {
		this.goodsAttrResult = goodsAttrResult;
	}

	public boolean isEnablePay()
	{
		return enablePay;
	}

	public void setEnablePay(boolean enable)
	{
		enablePay = enable;
	}
	
	public String getWiseTheme() {
		return wiseTheme;
	}

	public void setWiseTheme(String theme) {
		wiseTheme = theme;
	}

	public String getBusinessPublicKey()
	{
		return businessPublicKey;
	}

	public void setBusinessPublicKey(String key)
	{
		businessPublicKey = key;
	}

	public HomeResult getHomeResult() {
		return homeResult;
	}

	public void setHomeResult(HomeResult homeResult) {
		this.homeResult = homeResult;
	}

	public List<ForumBBSEntity> getForumBBSLists() {
		return forumBBSLists;
	}

	public void setForumBBSLists(List<ForumBBSEntity> forumBBSLists) {
		this.forumBBSLists = forumBBSLists;
	}
	
}
