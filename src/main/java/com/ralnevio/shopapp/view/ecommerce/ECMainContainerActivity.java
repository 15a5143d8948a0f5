/*
 * Runs the app's bottom-tab shell as an ActivityGroup, and does all setup only when the
 * application already holds a home result. initIndexer picks a layout from the theme number, wires
 * the tab clicks, labels the tabs from the home result and stores the tab bar's height in
 * Constants. Each tab switch resets the old tab's icon and text colour, highlights the new tab,
 * then starts its child activity through the local activity manager and puts that window's decor
 * view in the container frame. onCreate also starts the heartbeat thread, re-checks any saved
 * login, and restores or requests location data; broadcasts can switch tabs from elsewhere, and
 * the back key asks before exiting.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.net.ClientThread;
import com.ralnevio.shopapp.net.NettyClient;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.action.LoginAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

public class ECMainContainerActivity extends ActivityGroup {

	private FrameLayout mContainer;

	/**
	 * Starts on the home tab. selectTab updates it after each switch so that the next switch can
	 * reset this tab to its normal look.
	 */
	private int mSelectedTabId = R.id.tab_home;

	private Dialog mDialog;

	private Dialog mLoadDialog;

	/**
	 * If this is null, onCreate skips every step, including registering the receiver.
	 */
	private HomeResult home;

	/**
	 * Parsed from the application's theme string in initIndexer. Only 5 and 6 choose a layout, and
	 * 6 also enables the info tab in setBottomModule and loadTab.
	 */
	private Integer startVersion;
	// 发送心跳的线程
	private static ClientThread cThread = new ClientThread();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Read again in initIndexer, so initModule and loadTab see the same instance.
		home = WiseSiteApplication.getContext().getHomeResult();
		if (home != null) {
			initIndexer();
			// 初始化分享模块
			ShareSDK.initSDK(this);

			// 开启心跳线程
			NettyClient.thread(cThread, true);

			// Both checks are asynchronous or cache-based, so the tab UI built in initIndexer does
			// not wait for them.
			checkLoginData(); // 检查是否登陆数据存在
			checkLBSData(); // 检查城市信息
			
			try {
				// Registered only inside the non-null branch. onDestroy's unregister therefore
				// swallows the exception Android throws for a receiver that was never registered.
				final IntentFilter intentFilter = new IntentFilter("sw.login");

				intentFilter.addAction("main_catalog");
				intentFilter.addAction("main_info");
				intentFilter.addAction("main_lbs");
				intentFilter.addAction("main_shop");

				registerReceiver(mBroadcastReceiver, intentFilter);
			} catch (Exception e) {
				Log.e("container", e.toString());
			}
		}
	}
	private void checkLBSData(){
		// An empty city id means no saved location, so LocationService is started instead.
		// Otherwise the saved values are copied into Constants; for example, latitude "31.2" with
		// longitude "" sets both coordinates to 0.0.
		SharedPreferences sp = getSharedPreferences("lbs_data", MODE_PRIVATE);
		String city = sp.getString("city", "");
		String latitude = sp.getString("latitude", "");
		String longitude = sp.getString("longitude", "");
		String cityid = sp.getString("cityid", "");
		if(cityid==null || cityid.length()==0){
			Intent service = new Intent(this, LocationService.class);
			startService(service);
		} else {
			Constants.LBS_CITY = city;
			Constants.LBS_CITYID = cityid;
			if(latitude=="" || latitude.equals("") || latitude.length()==0){
				Constants.LBS_LATITUDE = 0.0;
				Constants.LBS_LONGITUDE = 0.0;
			}else if(longitude=="" || longitude.length()==0){
				Constants.LBS_LATITUDE = 0.0;
				Constants.LBS_LONGITUDE = 0.0;
			}else{
				// Double.valueOf throws NumberFormatException if a saved value is not numeric.
				Constants.LBS_LATITUDE = Double.valueOf(latitude);
				Constants.LBS_LONGITUDE = Double.valueOf(longitude);
			}
		}
	}

	/**
	 * Runs only when both the saved user name and password are non-empty. It submits a "chklogin"
	 * action; a result with flag 1 is cached under "isLogined" before sendJoin is called, and any
	 * error shows a timeout toast.
	 */
	private void checkLoginData() {
		/* 设置登录参数 */
		SharedPreferences sharedPreferences = getSharedPreferences(
				"login_data", MODE_PRIVATE);
		String username = sharedPreferences.getString("userName", "");
		String userpassword = sharedPreferences.getString("userPassWord", "");
		if (!"".equals(username) && !"".equals(userpassword)) {
			LoginAction mLgoinAction = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "chklogin");
			mLgoinAction.setActionListener(new SoapAction.ActionListener<LoginResult>() {

				@Override
				public void onSucceed(LoginResult result) {
					if (result.flag == 1) {
						DataCache.getInstance().put("isLogined", result);
						sendRequest.sendJoin();
					}
				}

				@Override
				public void onError(int resultCode) {
					Toast.makeText(ECMainContainerActivity.this, "连接超时！",
							Toast.LENGTH_SHORT).show();
				}
			});

			mLgoinAction.setUserName(username);
			mLgoinAction.setPassword(userpassword);
			ProtocolManager.getProtocolManager().submitAction(mLgoinAction);
		}
	}

	/**
	 * Shows the tab bar first, then retargets the received intent with setClass so that its extras
	 * reach the child activity started by selectTab(int, Intent).
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);

			if ("main_catalog".equals(action)) {
				intent.setClass(ECMainContainerActivity.this,
						CatalogActivity.class);
				selectTab(R.id.tab_catalog, intent);
			} else if ("main_info".equals(action)) {
				intent.setClass(ECMainContainerActivity.this, InfoActivity.class);
				selectTab(R.id.tab_info, intent);
			} else if ("main_lbs".equals(action)) {
				intent.setClass(ECMainContainerActivity.this, LbsActivity.class);
			} else if ("main_shop".equals(action)) {
				intent.setClass(ECMainContainerActivity.this, ShopActivity.class);
				selectTab(R.id.tab_shop, intent);
			}
		}
	};

	/**
	 * 分享时候的命令字转换
	 */
	public static String actionToString(int api) {
		String typeString;
		// Maps a numeric share command code to a readable name, and any code not listed returns
		// "UNKNOWN".
		switch (api) {
		case 9:
			typeString = "ACTION_SHARE";
			break;
		case 7:
			typeString = "ACTION_TIMELINE";
			break;
		case 8:
			typeString = "ACTION_USER_INFOR";
			break;
		case 6:
			typeString = "ACTION_FOLLOWING_USER";
			break;
		case 1:
			typeString = "ACTION_AUTHORIZING";
			break;
		case 2:
			typeString = "ACTION_GETTING_FRIEND_LIST";
			break;
		case 5:
			typeString = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		default:
			typeString = "UNKNOWN";
			break;
		}

		return typeString;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// While isShopBack is false, back shows the exit dialog. It is built once on first use and
		// reused afterwards, and returning true consumes both the key-down and key-up events.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (WiseSiteApplication.isShopBack == false) {
				if (mDialog == null) {
					mDialog = showDialog(true,
							getString(R.string.shortcut_notify),
							getString(R.string.exit_review), null,
							getString(R.string.cancel), null,
							getString(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming ends the whole process, not just this activity.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
				}
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				return true;
			}
		}

		// When isShopBack is true, the event passes on normally and the first key-up clears the
		// flag, so the next back press shows the exit dialog again.
		if (WiseSiteApplication.isShopBack && event.getAction() == KeyEvent.ACTION_UP) {
			WiseSiteApplication.isShopBack = false;
		}
		return super.dispatchKeyEvent(event);
	}

	// 弹出普通dialog
	public Dialog showDialog(boolean isCenter, String title, String msg,
			View contentView, String cancelbtnName,
			DialogInterface.OnClickListener cancelbtnListener,
			String okbtnName, DialogInterface.OnClickListener okbtnListener) {

		// Each null argument leaves out its part of the dialog, for example a null cancelbtnName
		// means no negative button. The dialog is returned unshown, and callers decide when to
		// show it.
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
			// Called after super.onDestroy; see the note on registration in onCreate.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
	}

	private void initModule() {
		// Online, the tabs are labelled from home. Offline, a lazily built dialog with a single
		// exit button is shown instead, and that button calls Runtime.exit(0).
		if (home != null) {
			if (home != null && Util.isOnline(this)) {

				loadTab(home);

			} else {

				if (mLoadDialog == null) {

					mLoadDialog = showDialog(true,
							getString(R.string.shortcut_notify),
							getString(R.string.load_failed), null,
							getString(R.string.exit),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Runtime.getRuntime().exit(0);

								}
							}, null, null);

				}
				if (!mLoadDialog.isShowing()) {
					mLoadDialog.show();
				}
			}
		}
	}

	/**
	 * Needs the layout set first, because every findViewById here assumes it. The final
	 * selectTab(mSelectedTabId) resets and then re-highlights the same home tab, so home ends up
	 * shown and highlighted.
	 */
	private void setBottomModule(boolean isSameCity) {
		mContainer = (FrameLayout) findViewById(R.id.container);
		findViewById(R.id.tab_home).setOnClickListener(tabClick);
		findViewById(R.id.tab_catalog).setOnClickListener(tabClick);
		findViewById(R.id.tab_share).setOnClickListener(tabClick);
		findViewById(R.id.tab_shop).setOnClickListener(tabClick);
		findViewById(R.id.tab_more).setOnClickListener(tabClick);
		if (isSameCity == true) {
			// Only the layout for theme 6 gets an info-tab click handler.
			findViewById(R.id.tab_info).setOnClickListener(tabClick);
		}
		selectTab(mSelectedTabId);
	}

	private void initIndexer() {

		// Integer.valueOf throws if the theme string is not numeric.
		startVersion = Integer.valueOf(WiseSiteApplication.getContext().getWiseTheme());

		switch (startVersion) {
		case 5:
			setContentView(R.layout.ec_main_container);
			setBottomModule(false);
			break;
		case 6:
			//切换到同城宝
			setContentView(R.layout.samecity_main_container);
			setBottomModule(true);
			break;
		}

		home = WiseSiteApplication.getContext().getHomeResult();

		// Runs after the layout and the first tab are in place, because loadTab writes titles into
		// the tab views.
		initModule();

		mContainer = (FrameLayout) findViewById(R.id.container);

		LinearLayout bottom = (LinearLayout) findViewById(R.id.tab_container);

		// Measuring with UNSPECIFIED for both sizes gives the bar's natural height before any
		// layout pass. That height is stored in Constants.BottomHeight.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		bottom.measure(w, h);

		Constants.BottomHeight = bottom.getMeasuredHeight();

	}

	private View.OnClickListener tabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			selectTab(v.getId());
		}
	};

	private void selectTab(int tabId) {
		// Resets the old tab before highlighting the new one. If the user taps the current tab,
		// the second call restores its highlight. The Intent that setDrawableById returns selects
		// the child activity.
		setDrawableById(mSelectedTabId, true);
		showTabContent(tabId + "", setDrawableById(tabId, false));

		mSelectedTabId = tabId;
	}

	/**
	 * Same order as the one-argument version, but it shows the caller's intent instead of the
	 * tab's default one.
	 */
	private void selectTab(int tabId, Intent intent) {
		setDrawableById(mSelectedTabId, true);
		setDrawableById(tabId, false);
		showTabContent(tabId + "", intent);

		mSelectedTabId = tabId;
	}

	// 设置tab图片
	private Intent setDrawableById(int tabId, boolean isNormal) {
		// Returns a new Intent for the tab's activity whatever isNormal is. An id not covered
		// below returns null, and showTabContent then does nothing.
		TextView tab = (TextView) findViewById(tabId);
		Intent intent = null;

		int normalColor = getResources().getColor(R.color.tab_normal_text);
		int selectedColor = getResources().getColor(
				R.color.ec_tab_selected_text);

		switch (tabId) {
		// 首页
		case R.id.tab_home:

			if (isNormal) {

				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_home_normal), null, null);
				
				tab.setTextColor(normalColor);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_home_selected), null, null);
				
				tab.setTextColor(selectedColor);
			}

			intent = new Intent(this, HomeActivity.class);
			break;
			
		// 供求
		case R.id.tab_catalog:
			
			// Every tab except home also makes the tab bar visible again.
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_catalog_normal), null, null);
				
				tab.setTextColor(normalColor);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_catalog_selected), null, null);
				
				tab.setTextColor(selectedColor);
			}

			intent = new Intent(this, CatalogActivity.class);
			break;
			
		// 分享
		case R.id.tab_share:
			
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_share_normal), null, null);
				
				tab.setTextColor(normalColor);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_share_selected), null, null);
				
				tab.setTextColor(selectedColor);
			}
			intent = new Intent(this, ShareActivity.class);
			break;
			
		// 商城
		case R.id.tab_shop:
			
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_shop_normal), null, null);
				
				tab.setTextColor(normalColor);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_shop_selected), null, null);
				
				tab.setTextColor(selectedColor);
			}
			intent = new Intent(this, ShopActivity.class);
			break;
		
		// 更多
		case R.id.tab_more:
			
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_me_normal), null, null);
				
				tab.setTextColor(normalColor);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_me_selected), null, null);
				
				tab.setTextColor(selectedColor);
			}
			
			intent = new Intent(this, MoreActivity.class);
			break;
			
		// 资讯
		case R.id.tab_info:
			
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			
			if (isNormal) {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_info_normal), null, null);
				
				tab.setTextColor(normalColor);
			} else {
				tab.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
						R.drawable.ec_info_selected), null, null);
				
				tab.setTextColor(selectedColor);
			}
			
			intent = new Intent(this, InfoActivity.class);
			break;
			
		}

		return intent;
	}

	private void loadTab(final HomeResult home) {
		// Each tab gets its title from one section of home and stores that section's id as the
		// view tag.
		if (home == null) {
			return;
		}

		((TextView) findViewById(R.id.tab_home)).setText(home.getPage()
				.getTitle());
		findViewById(R.id.tab_home).setTag(home.getPage().getId());

		((TextView) findViewById(R.id.tab_catalog)).setText(home
				.getSupplyDemand().getTitle());
		findViewById(R.id.tab_catalog).setTag(home
				.getSupplyDemand().getId());
		
		((TextView) findViewById(R.id.tab_shop)).setText(home.getShop()
				.getTitle());
		findViewById(R.id.tab_shop).setTag(home.getShop().getId());

		// Unboxes startVersion, which initIndexer set before this method runs.
		if (startVersion == 6) {
			((TextView) findViewById(R.id.tab_info)).setText(home.getNews()
					.getTitle());
			findViewById(R.id.tab_info).setTag(home.getNews()
					.getId());
		}

		((TextView) findViewById(R.id.tab_more)).setText(home.getMore()
				.getTitle());
		findViewById(R.id.tab_more).setTag(home.getMore().getId());
		
		// The share tab takes the about section's id but always shows the fixed label "分享".
		findViewById(R.id.tab_share).setTag(home.getAbout().getId());
		((TextView) findViewById(R.id.tab_share)).setText("分享");
	}

	private void showTabContent(String id, Intent subWindows) {
		try {
			if (subWindows != null) {
				// The tab id string is the key for the child activity in the local activity
				// manager.
				Window localWindow = getLocalActivityManager().startActivity(id, subWindows);

				if (mContainer.hasFocus()) {
					mContainer.clearFocus();
				} else {
					mContainer.requestFocus();
				}

				// Clears the frame first so that it only ever holds the current tab's window. Any
				// exception is logged and the old content is kept.
				mContainer.removeAllViews();
				mContainer.addView(localWindow.getDecorView());
			}
		} catch (Exception e) {
			Log.w("MainIndexActivity", null, e);
		}
	}

	/**
	 * Static accessors for the shared heartbeat thread, which onCreate passes to
	 * NettyClient.thread.
	 */
	public static ClientThread getcThread() {
		return cThread;
	}

	public static void setcThread(ClientThread cThread) {
		ECMainContainerActivity.cThread = cThread;
	}

}
