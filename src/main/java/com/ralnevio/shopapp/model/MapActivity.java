/*
 * Shows a map centred on one place, in one of two modes chosen by the boolean "LBS" extra. Without
 * it, coordinates, title and address come from intent extras, a marker with two icons is placed
 * and the camera is centred at zoom 14, while a progress dialog waits for onMapLoaded. With it,
 * network-only location updates are requested from the AMap location proxy. Each good fix
 * recentres the map, looks up city and province ids in Constants.CITIES and Constants.PROVINCES,
 * and writes the place to Constants and to the lbs_data preferences. The proxy is released in
 * onPause and recreated in onResume, and each MapView lifecycle call is forwarded from the
 * activity's own.
 */
package com.ralnevio.shopapp.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ralnevio.shopapp.protocol.result.ShopItem;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.Log;
import com.ralnevio.shopapp.view.ecommerce.LbsAreaItem;
import com.chanceapp.guangjiewang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * 公司地图
 * 
 */
public class MapActivity extends Activity implements AMap.OnMapLoadedListener,
		AMapLocationListener {

	private String shopName, address;
	private ShopItem mItem = new ShopItem();
	private double lat, lng;
	private LatLng point;
	private MapView mMapView = null;
	private AMap mAMap;
	private ProgressDialog mProgressDialog;
	boolean isFirstLoc = true;
	private String phone;
	private Random mRandom = new Random();
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Read once in onCreate; onResume also checks it to decide whether to request location updates
	 * again.
	 */
	private boolean LBS;
	private String city;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViews();

		mMapView.onCreate(savedInstanceState);// 此方法必须重写

		LBS = getIntent().getBooleanExtra("LBS", false);

		if (LBS) {
			((TextView) findViewById(R.id.activity_title)).setText("\u6b63\u5728\u5b9a\u4f4d...");
			// initLBS creates the proxy and requests updates; getLoaction then repeats the same
			// network-only request on that proxy.
			initLBS();
			getLoaction();
		} else {
			// The order matters: init needs point from getIntentData, and map_location needs mAMap
			// from init. The dialog opened last is closed by onMapLoaded or by its 16-second
			// timer.
			getIntentData();
			init();
			map_location();
			showProgress();
		}
	}


	protected void showProgress() {
		// Reuses one dialog: it is created on the first call and re-shown later only if it is
		// hidden.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null,
					getString(R.string.loading));
			mProgressDialog.setCancelable(true);
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		// Each call schedules its own dismissal after 16000 ms; exceptions from dismiss are
		// swallowed.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 16000);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Only the first call builds the map and the marker. In LBS mode later fixes skip this
		// block, so a new point moves only the camera.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			/** gif **/
			ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
			
			Marker marker = mAMap.addMarker(new MarkerOptions().position(point)
					.icons(giflist));
			marker.showInfoWindow();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	}

	private void map_location() {

		// 左下角显示指南针
		mAMap.getUiSettings().setCompassEnabled(true);
		// 设置比例尺
		mAMap.getUiSettings().setScaleControlsEnabled(true);
		// 设置地图级别
		CameraUpdate current = CameraUpdateFactory.newLatLngZoom(point, 14);
		// Centres on point at zoom level 14; in LBS mode this repeats on every fix.
		mAMap.moveCamera(current);
		// 显示/隐藏 定位层
		mAMap.setMyLocationEnabled(true);
		// 设置只定位一次
		mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// 设置地图加载监听
		mAMap.setOnMapLoadedListener(this);

		((TextView) findViewById(R.id.activity_title)).setText(address);
	}

	/**
	 * 获取intent数据
	 */
	private void getIntentData() {
		shopName = getIntent().getStringExtra("intent.title");
		// Latitude is read under "info.lat", while the other extras use the "intent." prefix;
		// missing coordinates default to 0.
		lat = getIntent().getDoubleExtra("info.lat", 0);

		lng = getIntent().getDoubleExtra("intent.lon", 0);
		address = getIntent().getStringExtra("intent.addr");
		// 封装point
		point = new LatLng(Double.parseDouble(String.valueOf(lat)),
				Double.parseDouble(String.valueOf(lng)));
	}

	/***
	 * 查找View
	 */
	private void findViews() {
		mMapView = (MapView) findViewById(R.id.amap_view);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();

		// Updates stop on pause. onResume requests them again.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// onResume also runs right after onCreate, when the proxy already exists, so no second
		// request is made. After a pause the proxy was nulled, so updates are requested again.
		if (LBS && mLocationManagerProxy == null) {
			initLBS();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onMapLoaded() {
		// Adds a marker with the same red and yellow icons at point and closes the progress dialog
		// if one was created.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
		
		Marker marker = mAMap.addMarker(new MarkerOptions().position(point)
				.icons(giflist));
		marker.showInfoWindow();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLBS() {
		// With 60*1000 and 15, a fix is reported at most once a minute and only after at least 15
		// metres of movement.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // 仅使用网络定位
        mLocationManagerProxy.setGpsEnable(false);
        // 参数：定位provider、最短间隔(毫秒)、最小距离(米)、定位监听者
        mLocationManagerProxy.requestLocationData(
                "lbs", 60*1000, 15, this);
	}
	
	/**
	 * 定位
	 */
	private void getLoaction() {
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		// Only error code 0 counts as a fix; a null location or any other code is logged below and
		// changes nothing.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 获取经纬度
			lat = amapLocation.getLatitude();
			lng = amapLocation.getLongitude();
			String.valueOf(amapLocation.getAccuracy());
			amapLocation.getProvider();
			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = new Date(amapLocation.getTime());
			simpledateformat.format(date);
			// 获取地址信息：地址、国家、省份、城市、城市编码、行政区域、区域编码、街道
			address = amapLocation.getAddress();
			amapLocation.getCountry();
			String province;
			// A missing province becomes the text "null", which is saved to preferences and passed
			// to getProvinceId, where it finds no name unless one is literally "null".
			if (amapLocation.getProvince() == null) {
				province = "null";
			} else {
				province = amapLocation.getProvince();
			}
			city = amapLocation.getCity();
			
			amapLocation.getDistrict();
			amapLocation.getRoad();
			amapLocation.getPoiName();
			amapLocation.getCityCode();
			amapLocation.getAdCode();
			
			point = new LatLng(Double.parseDouble(String.valueOf(lat)),
					Double.parseDouble(String.valueOf(lng)));
			
			// init adds the marker only on the first fix, and map_location recentres the map on
			// every fix.
			init();
			map_location();

			String cityid =  getCityId(city);
			String proviceid = getProvinceId(province);
			
			// Published in static Constants fields and mirrored in lbs_data below; both are
			// overwritten on each fix.
			Constants.LBS_CITY = city;
			Constants.LBS_CITYID = cityid;
			Constants.PROVINCEID = proviceid;
			Constants.LBS_LATITUDE = lat;
			Constants.LBS_LONGITUDE = lng;
			
			// 创建SharedPreferences属性文件lbs_data.xml
			SharedPreferences sharedPreference = getSharedPreferences(
					"lbs_data", MODE_PRIVATE);
			// 创建SharedPreferences.Editor对象
			SharedPreferences.Editor editor = sharedPreference
					.edit();
			// 加入省份province
			editor.putString("province", province);
			editor.putString("city", city);
			editor.putString("address", address);

			editor.putString("latitude", String.valueOf(lat));
			editor.putString("longitude", String.valueOf(lng));
			
			// Either id is "" when no list entry matches.
			editor.putString("cityid", cityid); 
			editor.putString("provinceid", proviceid); 
			// 保存
			editor.commit();
			// 返回结果
			// This sets the result without finishing, so the caller receives it only when the user
			// leaves.
			setResult(Activity.RESULT_OK, new Intent());
			

			System.out.println("城市: " + city + ", 城市id: " + cityid + ", 经纬度: "
					+ lng + "," + lat + ", 地址："
					+ address);
		} else {
			Log.e("AmapErr", "Location ERR:"
					+ (amapLocation == null ? "null"
							: amapLocation.getAMapException().getErrorCode()));
		}
	}
	
	
	/***
	 * 获取地址ID
	 * @param citys
	 * @return
	 */
	private String getCityId(String citys) {
		String cityid = "";
		try {
			// Keeps the last item whose name equals the trimmed city, so "Foo " matches an item
			// named "Foo"; no match gives "". A null city makes trim throw, which is caught, and
			// "" is returned.
			for (LbsAreaItem item : Constants.CITIES) {
				if (city.trim().equals(item.getName())) {
					 cityid = item.getId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityid;
	}

	
	private String getProvinceId(String provice) {
		String provinceId = "";
		try {
			for (LbsAreaItem item : Constants.PROVINCES) {
				// Same rule as getCityId over the province list: the last exact match on the
				// trimmed name wins, and a null name or no match gives "".
				if (provice.trim().equals(item.getName())) {
					provinceId = item.getId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinceId;
	}
	
	

	/**
	 * Left empty; only the AMapLocation overload above acts on fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
}
