/*
 * Starts as a loading screen, asks the server for the home configuration, and for theme 5 or 6
 * replaces itself with ECMainContainerActivity. It also hosts a tab bar: child activities run
 * through the ActivityGroup's local activity manager and are shown in the container frame, and
 * broadcasts switch tabs or show and hide the bar. At the same time it takes network-based
 * location updates from the AMap proxy, and writes each successful fix to Constants fields and to
 * the lbs_data preferences. Updates start in onCreate, are released in onPause and are requested
 * again in onResume; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralnevio.shopapp.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.action.HomeAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.protocol.result.ModelResult;
import com.ralnevio.shopapp.push.PushService;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.FileCache;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.ECMainContainerActivity;
import com.ralnevio.shopapp.view.ecommerce.LbsAreaItem;
import com.ralnevio.shopapp.view.ecommerce.LoginActivity;
import com.ralnevio.shopapp.view.ecommerce.MoreActivity;
import com.ralnevio.shopapp.view.ecommerce.ShopActivity;
import com.chanceapp.guangjiewang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the map-load and AMap location callbacks, but only onLocationChanged(AMapLocation)
 * does any work; the other callbacks are empty.
 */
public class MainIndexActivity extends ActivityGroup implements AMap.OnMapLoadedListener, AMapLocationListener {

	private boolean LBS;
	/**
	 * The only message code the handler reacts to; any other what value is ignored.
	 */
	private static final int SHOW_INDEXED = 1;
	
	private ImageView mImageView;
	private FrameLayout mContainer;
	/**
	 * The tab that was last marked selected. selectTab restores this tab's normal look before
	 * switching, so it must name a TextView that exists in the current layout.
	 */
	private int mSelectedTabId = R.id.tab_home;

	/**
	 * Parsed from the application after the home request succeeds. It stays 0 until then, so
	 * hide.tabs can hide the bar while loading.
	 */
	private int themeId = 0;
	private Dialog mDialog;

	/**
	 * Filled in by onLocationChanged on each successful fix, together with lat, lng, address and
	 * city.
	 */
	private LatLng point;
	private String address,city,shopName,phone;

	private LocationManagerProxy mLocationManagerProxy;

	private double lat,lng;
	boolean isFirstLoc = true; // 是否首次定位	

	/**
	 * Every action first makes the tab bar visible if it exists. hide.tabs then hides it again
	 * straight away, and the empty branches (sale, member, about) have only that visible-bar
	 * effect.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (findViewById(R.id.tab_container) != null) {
				findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			}
			if ("sw.login".equals(action)) {
				startActivity(new Intent(MainIndexActivity.this,
						LoginActivity.class));

			} else if ("show.tabs".equals(action)) {

				findViewById(R.id.tab_container).setVisibility(View.VISIBLE);

			} else if ("hide.tabs".equals(action)) {
				// With theme 4 the bar stays visible even when it is asked to hide.
				if (themeId != 4)
					findViewById(R.id.tab_container).setVisibility(View.GONE);
			} else if ("sw.product".equals(action)) {
				DataCache.getInstance().put("info.type", 0);

			} else if ("sw.sale".equals(action)) {

			} else if ("sw.hot".equals(action)) {
				DataCache.getInstance().put("info.type", 3);

			} else if ("sw.buy".equals(action)) {
				// buy, shop and more map to the catalog, shop and more tabs; the other actions do
				// not change the tab.
				selectTab(R.id.tab_catalog);
			} else if ("sw.shop".equals(action)) {
				selectTab(R.id.tab_shop);
			} else if ("sw.member".equals(action)) {

			}else if ("sw.about".equals(action)) {

			} else if ("sw.more".equals(action)) {
				selectTab(R.id.tab_more);
			}

		}

	};
	/**
	 * Created without an explicit looper, so it uses the looper of the thread that builds the
	 * activity, and the request callbacks below start from there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == SHOW_INDEXED) {
				HomeAction action = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"gettype");
				action.setActionListener(new SoapAction.ActionListener<HomeResult>() {

					@Override
					public void onSucceed(HomeResult result) {
						// The result is saved to the file cache so that a later failed request can
						// fall back to it.
						FileCache.getInstance().put("HomeAction", result, true);
						WiseSiteApplication.getContext().setHomeResult(result);
						
						String theme = WiseSiteApplication.getContext().getWiseTheme();
						// The theme is read from the application after the result is stored there;
						// a non-numeric theme string makes Integer.valueOf throw
						// NumberFormatException.
						themeId = Integer.valueOf(theme);									

						// 电商主题 theme=5
						if(themeId ==5){
							// Themes 5 and 6 both hand off to ECMainContainerActivity and finish,
							// which takes this screen off the back stack; any other theme keeps
							// this screen open.
							Intent intent = new Intent(MainIndexActivity.this,  ECMainContainerActivity.class);
							startActivity(intent);
							finish();
						}
						if(themeId ==6){
							Intent intent = new Intent(MainIndexActivity.this,   ECMainContainerActivity.class);
							startActivity(intent);
							finish();
						}

					}

					@Override
					public void onError(int resultCode) {
						// On any error the last cached result is replayed through onSucceed, so
						// theme handling is the same as on success. With nothing cached, the user
						// sees a timeout toast and the screen closes.
						HomeResult home = (HomeResult) FileCache.getInstance().get("HomeAction");
						if(home!=null) {
							onSucceed(home);
						}
						else{
							Util.toast(MainIndexActivity.this,R.string.connection_timeout_exit);
							finish();
						}

					}
				}); 
				ProtocolManager.getProtocolManager().submitAction(action);
			}
		}

	};
	private DataSetObserver mModelLoaded = new DataSetObserver() {

		@Override
		public void onChanged() {
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		// Location requests start before the home request, so a fix can arrive while the loading
		// layout is still showing.
		initLBS();
		getLoaction();
		
		mImageView = (ImageView) findViewById(R.id.loading_icon);
		mContainer = (FrameLayout) findViewById(R.id.container);
		// The home request is not sent here but posted to mHandler with a 500 ms delay.
		mHandler.sendEmptyMessageDelayed(SHOW_INDEXED, 500);
		
		// If registration fails, the error is only printed; the screen carries on and the tab
		// broadcasts go unhandled.
		try {
			IntentFilter filter = new IntentFilter("sw.login");
			filter.addAction("sw.product");
			filter.addAction("sw.sale");
			filter.addAction("sw.buy");
			filter.addAction("sw.shop");
			filter.addAction("sw.member");
			filter.addAction("sw.about");
			filter.addAction("sw.more");
			filter.addAction("sw.hot");
			filter.addAction("hide.tabs");
			filter.addAction("show.tabs");
			registerReceiver(mBroadcastReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Also called from onResume after onPause has destroyed and cleared the proxy; this activity
	 * is the listener for the updates.
	 */
	private void initLBS(){
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 关闭GPS，每60秒或移动15米发起一次定位请求
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);	
	}
	/**
	 * Sends the same request as initLBS on the existing proxy, so initLBS must have run first, or
	 * mLocationManagerProxy is null.
	 */
	private void getLoaction(){
		mLocationManagerProxy.setGpsEnable(false);
		/*
		 * @param provider 定位提供者
		 * @param minTime 动态更新最小时间间隔单位(毫秒)
		 * @param minDistance  动态更新最小方位间隔单位(米)
		 * @param listener 用户定义的定位回调。 
		 */                  	
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);	
	}
	
	
	/**
	 * The exit dialog is built once and reused. Both key down and key up reach this method; the
	 * isShowing check stops a second show. Confirming ends the whole process through
	 * Runtime.exit(0). The back key goes no further, so it does not also close this screen; other
	 * keys are passed to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mDialog == null) {
				mDialog = this.showDialog(true,
						getString(R.string.shortcut_notify),getString(R.string.exit_review),
						null, getString(R.string.cancel), null,
						getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Runtime.getRuntime().exit(0);
							}
						});
			}
			if (!mDialog.isShowing()) {
				mDialog.show();

			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
	/**
	 * Builds the AlertDialog without showing it. A null title, message, button label or view
	 * leaves that part out, and the caller decides when to show it.
	 */
	public Dialog showDialog(boolean isCenter, String title, String msg,
			View contentView, String cancelbtnName,
			DialogInterface.OnClickListener cancelbtnListener, String okbtnName,
			DialogInterface.OnClickListener okbtnListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) {
			builder.setTitle(title);
		}
		if (msg != null) {
			builder.setMessage(msg);
		}
		if (cancelbtnName != null) {
			builder.setNegativeButton(cancelbtnName, cancelbtnListener);
		}
		if (okbtnName != null) {
			builder.setPositiveButton(okbtnName, okbtnListener);
		}
		if (contentView != null) {
			builder.setView(contentView);
		}
		return builder.create();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, for example when registration in onCreate failed; the catch absorbs it.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Restores the old tab's normal look, gives the new tab its selected look, and shows the
	 * intent that setDrawableById returns for the new tab. Home and catalog return null, so the
	 * content already in the frame stays. Selecting the current tab again first makes it normal
	 * and then selected.
	 */
	private void selectTab(int tabId) {

		setDrawableById(mSelectedTabId, true);

		showTabContent(tabId + "", setDrawableById(tabId, false));
		mSelectedTabId = tabId;
	}

	/**
	 * Same switch, but the content comes from the caller's intent instead of the tab's default
	 * intent.
	 */
	private void selectTab(int tabId, Intent intent) {
		setDrawableById(mSelectedTabId, true);
		setDrawableById(tabId, false);

		showTabContent(tabId + "", intent);
		mSelectedTabId = tabId;
	}

	/**
	 * Sets a tab's icon and text color and returns that tab's child-activity intent, or null. In
	 * the selected state, home and shop change only their text color and keep their current icon.
	 * An id outside the four cases changes nothing and returns null.
	 */
	private Intent setDrawableById(int tabId, boolean isNormal) {
		TextView tab = (TextView) findViewById(tabId);
		Intent intent = null;

		int normalColor = getResources().getColor(R.color.tab_normal_text);

		int selectedColor = getResources().getColor(R.color.tab_selected_text);
		switch (tabId) {

		case R.id.tab_home:
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_normal),null, null);
				
				tab.setTextColor(normalColor);
			} else {
					tab.setTextColor(selectedColor);
				
			}
			
			if (themeId ==0 ||themeId ==1||themeId ==2||themeId ==3) {	
			} else if (themeId ==4) {				

			}else if (themeId ==5) {
				

			}
			break;

		case R.id.tab_catalog:
			// Catalog, shop and more force the bar visible in both states.
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.catalog_normal),null, null);
				tab.setTextColor(normalColor);
			} else {
				
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.catalog_selected),null, null);
				
				tab.setTextColor(selectedColor);
				
			}
			break;
		case R.id.tab_shop:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.shop_normal),null, null);
				tab.setTextColor(normalColor);
			} else {
				tab.setTextColor(selectedColor);
				
			}
				intent = new Intent(this, ShopActivity.class);			
			
			break;
		case R.id.tab_more:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				// PushService.HAVINGNEW chooses between the _n icon variant and the plain one, in
				// both the normal and the selected state.
				if(PushService.HAVINGNEW){
					tab.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.more_icon_normal_n), null, null);
				}else{
					tab.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.more_normal), null, null);
				}
				tab.setTextColor(normalColor);
			} else {
				if(PushService.HAVINGNEW){
					tab.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.more_icon_selected_n), null, null);
				}else{
					tab.setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(R.drawable.more_selected), null, null);
				}
				
				tab.setTextColor(selectedColor);
			}
			intent = new Intent(this, MoreActivity.class);
			break;
		}
		return intent;
	}

	/**
	 * Titles and tags come from tab items 1, 2, 4 and 5 of the model; item 3 is not read. A null
	 * model leaves the tabs as they are, and otherwise the current tab is selected again to
	 * refresh its look.
	 */
	private void loadTab(ModelResult mr) {

		if (mr != null) {

			((TextView) findViewById(R.id.tab_home))
					.setText(mr.getTabItem(1).title);
			findViewById(R.id.tab_home)
					.setTag(mr.getTabItem(1).id);
			((TextView) findViewById(R.id.tab_catalog))
					.setText(mr.getTabItem(2).title);
			findViewById(R.id.tab_catalog)
					.setTag(mr.getTabItem(2).id);

			((TextView) findViewById(R.id.tab_shop))
					.setText(mr.getTabItem(4).title);
			findViewById(R.id.tab_shop)
					.setTag(mr.getTabItem(4).id);
			((TextView) findViewById(R.id.tab_more))
					.setText(mr.getTabItem(5).title);
			findViewById(R.id.tab_more)
					.setTag(mr.getTabItem(5).id);

			selectTab(mSelectedTabId);
		}
	}

	/**
	 * The tab id as text is the key the local activity manager uses for the child activity. The
	 * frame is emptied and then holds only that window's decor view. A null intent does nothing,
	 * and a failure is logged and leaves the current content.
	 */
	private void showTabContent(String id, Intent subWindows) {
		if (subWindows != null) {
			try {
				Window localWindow = getLocalActivityManager().startActivity(id,subWindows);
				mContainer.removeAllViews();
				mContainer.addView(localWindow.getDecorView());
			} catch (Exception e) {
				Log.w("MainIndexActivity", null, e);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();

		// Location updates stop and the proxy is destroyed every time the activity pauses;
		// onResume asks for them again.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt only after onPause has released the proxy. On the first resume after onCreate
		// the proxy is still set, so no extra request is made here.
		if (mLocationManagerProxy == null) {
			initLBS();
		}
	}



	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onLocationChanged(Location location) {

	}
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// An error code of 0 counts as success. Only then are the fields, Constants and
		// preferences updated; a null location or any other code is only logged.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			//获取位置信息
			lat = amapLocation.getLatitude();//纬度
			lng = amapLocation.getLongitude();//经度
			
			String.valueOf(amapLocation.getAccuracy());//精度
			amapLocation.getProvider();//定位方式
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(amapLocation.getTime());
				df.format(date);//定位时间
				address = amapLocation.getAddress();//地址
				amapLocation.getCountry();//国家信息
				// A missing province is stored as the text "null", so getProvinceId never gets a
				// null name.
				String province = amapLocation.getProvince() == null?"null":amapLocation.getProvince();//获取省信息
				city = amapLocation.getCity();//城市信息
				amapLocation.getDistrict();//城区信息
				amapLocation.getRoad();//街道信息
				amapLocation.getPoiName();//获取当前定位点的POI信息
				amapLocation.getCityCode();//城市编码
				amapLocation.getAdCode();//地区编码
			
				
				
				point = new LatLng(Double.parseDouble(String.valueOf(lat)),Double.parseDouble(String.valueOf(lng)));//转换为 高德 可以调用显示的 坐标点 				

				// Both lookups return an empty string when no entry matches.
				String cityid = getCityId(city);
				String proviceid = getProvinceId(province);
				//打印 城市与省份id
				Log.i("info", "city:"+cityid+"proviceId"+proviceid);
				
				//将 LBS 获取到的信息 存储 替换系统默认值
				Constants.LBS_CITY = city;
				// These static fields replace the defaults for any code that reads Constants after
				// this fix.
				Constants.LBS_LATITUDE = lat;
				Constants.LBS_LONGITUDE = lng;
				Constants.LBS_CITYID = cityid;
				Constants.PROVINCEID = proviceid;
				//在本地 存储 经纬度
				SharedPreferences sharedPreference = getSharedPreferences("lbs_data", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreference.edit();
				editor.putString("province", province);
				editor.putString("city", city);
				editor.putString("address", address);
				editor.putString("latitude", String.valueOf(lat));
				editor.putString("longitude", String.valueOf(lng));
				editor.putString("cityid", cityid);
				editor.putString("provinceid", proviceid);
				editor.commit();

				
			}




		} else if (amapLocation == null) {
			Log.e("AmapErr", "Location ERR: null");
		} else {
			Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
		}

	}

	/** 根据当前城市名返回城市id*/
	private String getCityId(String citys) {

		// Scans all of Constants.CITIES for an exact match on the trimmed city field, which
		// onLocationChanged sets just before the call, and keeps the last match when names repeat.
		// A null city throws in trim; the exception is printed and the empty id is returned.
		String cityid = "";
		try {

			for(LbsAreaItem ai :Constants.CITIES){		
				if(!city.trim().equals(ai.getName())){
					continue;
				}
				cityid = ai.getId();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityid;

	}	


	/** 根据省份名返回省份id*/
	private String  getProvinceId(String province) {

		// Same scan over Constants.PROVINCES with the trimmed province name; the last match wins,
		// and with no match or an exception the result is empty.
		String provinceId = "";
		try {

			for(LbsAreaItem ai :Constants.PROVINCES){ 
				if(!province.trim().equals(ai.getName())){
					continue;
				}
				provinceId = ai.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinceId;

	}


}
