/*
 * Sets up a themed home screen from a ModelResult: an indexer gallery, shortcut buttons and a
 * banner area, with banner and small ads rotated on a timer. A subclass calls initUI. When tab 1
 * has index-bar entries, initUI stores the result, fills the gallery, wires the shortcuts and, if
 * a headline view exists, loads banners through a BannerAction whose results are cached in
 * FileCache and replayed on error. The rotation thread is started in onResume and by banner
 * results, and stopped in onPause. Its work runs on the UI thread and reads the shared adResult
 * and index fields. Gallery and tab visibility is coordinated through the "hide.gallery",
 * "hide.tabs", "show.tabs" and "sw.product" broadcasts.
 */
package com.ralnevio.shopapp.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.AdvListAdapter;
import com.ralnevio.shopapp.adapter.IndexerBarAdapter;
import com.ralnevio.shopapp.adapter.InfoListAdatper;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.action.BannerAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.Adv;
import com.ralnevio.shopapp.protocol.result.AdvResult;
import com.ralnevio.shopapp.protocol.result.AdvSuperResult;
import com.ralnevio.shopapp.protocol.result.IndexerBarEntry;
import com.ralnevio.shopapp.protocol.result.ModelResult;
import com.ralnevio.shopapp.protocol.result.TabItem;
import com.ralnevio.shopapp.utils.CycledThread;
import com.ralnevio.shopapp.utils.FileCache;
import com.ralnevio.shopapp.utils.Log;
import com.ralnevio.shopapp.view.ecommerce.WebViewActivity;
import com.ralnevio.shopapp.widget.AdvView;
import com.ralnevio.shopapp.widget.HeadlineScrollView;
import com.ralnevio.shopapp.widget.IndexerBarGallery;
import com.chanceapp.guangjiewang.R;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 主题基础类
 */
public class ThemeBaseActivity extends Activity implements View.OnClickListener{

	/** V2广告栏 **/
	protected ViewFlow adViewFlow;
	/** 小广告 **/
	private View smallAd;
	/** 头条 **/
	protected HeadlineScrollView headlineScroll;
	/** 首页轮播栏 **/
	protected IndexerBarGallery indexerBar;
	/**
	 * Created in loadHeadlineDate only when a viewflow view exists; the banner callbacks and the
	 * click listener both go through it.
	 */
	protected AdvListAdapter mAdvAdapter;
	/** 记录gallery中第一个tab在Gallery中的位置 **/
	private int firstGalleryPos = 0;
	/**
	 * True until the first onResume; every later resume re-shows the gallery and broadcasts
	 * show.tabs.
	 */
	private boolean isHome = true;
	protected TabItem mTabItem;
	protected ModelResult result;
	/**
	 * Holds only the first banner result, because onSucceed assigns it only while it is null; the
	 * rotation task does nothing until it is set.
	 */
	protected AdvResult adResult;	
	protected ViewFlow shopViewFlow;
	private ListView headlineList;
	private InfoListAdatper headlineShop;
	/** 自动轮播类 **/
	protected CycledThread mSlidAdvThread;
	/** 广告标题 **/
	protected TextView adText;

	
	/**
	 * 初始化gallery
	 * @param result
	 */
	protected void initUI(ModelResult result){
		
		// Tab index 1 drives the whole setup: with a null or empty indexBarList nothing below
		// runs, and this class leaves mTabItem, the gallery and the banners unset.
		TabItem tab = result.getTabItem(1);
		if(tab.indexBarList != null && tab.indexBarList.size() > 0) {
			
			// Stored before initGallery and loadHeadlineDate, which read mTabItem.id and tab 1 of
			// result.
			this.result = result;
			mTabItem = result.getTabItem(1);
			
			// Looked up before loadHeadlineDate so that its scroll listener can lock this view
			// while banners are swiped.
			headlineScroll = (HeadlineScrollView) findViewById(R.id.headline_scroll);
			// indexerBar is not assigned in this class; initGallery dereferences it, so it needs a
			// value before initUI runs.
			initGallery(result);        	      	    	
	    	initShortcut(result);
	    	if(findViewById(R.id.headline)!=null){
	    		loadHeadlineDate();
	    	}	    	
		
			// One past the position initGallery just selected, e.g. selecting entry 3 gives 4.
			firstGalleryPos= indexerBar.getSelectedItemPosition()+1;
		}
	}
			
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; startAutoSlidAdv returns at once while a thread object still
		// exists.
		startAutoSlidAdv();
		if(isHome) {
			// With isHome true this always yields false, so only the first resume takes this
			// branch.
			isHome = !isHome ? true : false;
		} else {
			Intent intent = new Intent("show.tabs");
			sendBroadcast(intent);	
			
			findViewById(R.id.gallery).setVisibility(View.VISIBLE);
		}
		
	} 

	@Override
	protected void onPause() {
		super.onPause();
		stopAutoSlidAdv();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered only when initGallery ran.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 启动自动轮播
	 */
	protected void startAutoSlidAdv() {
		if(mSlidAdvThread == null) {
			// The outer Runnable is passed to CycledThread together with 6000 (3000+3000). Its
			// body only posts work to the UI thread, because that work changes views.
			mSlidAdvThread = new CycledThread(new Runnable() {
				
				@Override
				public void run() {																	
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// 自动切换小广告
								if(smallAd != null && adResult != null 
										&& adResult.smallAd != null && adResult.smallAd.size() > 0){
									// Reads the current slot, then advances it, and wraps to 0 at
									// the end. With three small ads the images shown are 0, 1, 2,
									// 0 and so on.
									Adv adv = adResult.smallAd.get(index++);
									if(adv.bitmap != null) {
										smallAd.setBackgroundDrawable(adv.bitmap);
										smallAd.setTag(adv);
									}
									if(index >= adResult.smallAd.size()){
										index = 0;
									}									
								}
								if(adResult != null && adResult.list != null && adResult.list.size() > 0) {
									// From the last banner it jumps back to the first, otherwise
									// it snaps forward. With four banners the positions go 0, 1,
									// 2, 3, 0.
									if(adViewFlow.getSelectedItemPosition() == adResult.list.size() -1 ){
										adViewFlow.setSelection(0);
									}else{
										adViewFlow.snapToNextScreen();	
									}
								}																								
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
					});				
					
				}
			}, 3000+3000);
			mSlidAdvThread.start();					
		}
	}
	

	/** 当前轮播位置 **/
	protected int index = 0;
	/** 广播接收器，接收事件 **/
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ("hide.gallery".equals(action)
            		&& !WiseSiteApplication.getContext().getWiseTheme().equals("0")) {
            	View gallery = findViewById(R.id.gallery);

            	if(gallery != null) {
            		gallery.setVisibility(View.GONE);
            	}
            	Intent i = new Intent("hide.tabs");
				sendBroadcast(i);
			}
		}	    		      
	};
	
	/**
	 * 初始化Gallery
	 * @param result
	 */
	protected void initGallery(ModelResult result) {
		// 接收事件
	    IntentFilter filter = new IntentFilter("hide.gallery");
	    // Registered on each initGallery call, while onDestroy unregisters a single time.
	    registerReceiver(mBroadcastReceiver, filter);
		// 设置索引
		indexerBar.setTabId(mTabItem.id);
		// 设置适配器
		IndexerBarAdapter adapter = new IndexerBarAdapter(this);
		adapter.setList(mTabItem.indexBarList);
		indexerBar.setAdapter(adapter);
		int index = 0;
		// Keeps the last entry whose type is -2. Types [0,-2,3,-2] give 3, and with no such entry
		// index stays 0, so the first entry is selected.
		for(int i = 0; i < result.getTabItem(1).indexBarList.size(); i++){
			if(result.getTabItem(1).indexBarList.get(i).type == -2){
				index = i;
			}
		}
		// 选中类型为-2的最后一项
		indexerBar.setSelection(index);
		// Gives the gallery the headline view, which may be null when the layout has none.
		indexerBar.setHeadline(findViewById(R.id.headline));
	}
	
	/**
	 * 首页快捷方式等
	 * @param result
	 */
	protected void initShortcut(ModelResult result){
       	// Both shortcut views are optional in the layout. Only those present get this activity as
       	// click listener, and their clicks are handled in onClick.
       	View newInfo = findViewById(R.id.new_info);
    	if(newInfo != null) {
    		newInfo.setOnClickListener(this);
    	}
    	View newProduct = findViewById(R.id.new_product);
    	if(newProduct != null) {
    		newProduct.setOnClickListener(this);
    	}
	}
	
	/**
	 * 停止自动轮播
	 */
	protected void stopAutoSlidAdv() {
		// Clearing the field lets the next startAutoSlidAdv build a fresh thread.
		if(mSlidAdvThread != null && mSlidAdvThread.isAlive()) {
			mSlidAdvThread._stop();		
			mSlidAdvThread = null;
		}
	}
	
	
	
	/**
	 * 加载头条数据
	 */
	public void loadHeadlineDate(){
		/** 广告事件 **/
		ViewFlow.ViewSwitchListener switchListener = new ViewFlow.ViewSwitchListener(){

			@Override
			public void onSwitched(View view, int position) {
				// Shows the title of the banner just switched to in adText, if its image view
				// carries data with a title.
				if(view != null){
					View v = view.findViewById(R.id.image);
					if(v instanceof AdvView) {
						AdvView adv = (AdvView)v;
						if(adv.getData() != null && adv.getData().title != null){
							adText.setText(adv.getData().title);
						}
					}
				}								
				
			}};
			
		/** 广告滚动时禁止头条区域滚动，停止后恢复 */
		ViewFlow.OnScrollListener onScrollListener = new ViewFlow.OnScrollListener(){
			
			/**
			 * 当滚动开始时
			 * @param v
			 */
			@Override
			public void onStartScroll(View v) {
				// Passes the swiped view while a banner scroll starts; onScrollFinish passes null
				// and false to release the lock.
				if(headlineScroll != null) {
					headlineScroll.setScrollDisable(v, true);
				}							
			}

			/**
			 * 当滚动至停止时
			 * @param v
			 */
			@Override
			public void onScrollFinish(View v) {
				if(headlineScroll != null) {
					headlineScroll.setScrollDisable(null, false);
				}
			}};
			
		adViewFlow = (ViewFlow)findViewById(R.id.viewflow);    	
		smallAd = findViewById(R.id.adv_small);//小广告
		// Without a viewflow view no banner request is made, and mAdvAdapter, adText and adClick
		// stay unset.
		if(adViewFlow != null){         	
        	mAdvAdapter = new AdvListAdapter(this);
        	adViewFlow.setAdapter(mAdvAdapter);			
        	CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        	adViewFlow.setFlowIndicator(indic);
        	adText = (TextView)findViewById(R.id.ad_text);
        	
        	/** 广告点击跳转事件 **/
    	    View.OnClickListener adClick = new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				try {
	    				// The Adv is read from the view's tag; the rotation task sets it on the
	    				// small ad. A missing tag or url does nothing, and any exception is
	    				// logged.
	    				Adv ad = (Adv)v.getTag();
	    				if(ad != null && ad.url != null){
	    					Intent intent = new Intent(ThemeBaseActivity.this, 
	    							WebViewActivity.class);
	    					intent.putExtra("url", ad.url);
	    					intent.putExtra("title", ad.title);
	    					startActivity(intent);
	    				}
    				} catch (Exception e) {
    					Log.w("ACTION_VIEW","", e);
    				}
    			}
    		};
    	    mAdvAdapter.setAdClick(adClick);
    	    
    	    BannerAction bannerAction = new BannerAction();
    	    bannerAction.setActionListener(new SoapAction.ActionListener<AdvResult>() {
    	
    			@Override
    			public void onSucceed(AdvResult result) {
    				
    				AdvSuperResult r = new AdvSuperResult();
    				r.advToSuper(result);
    				// Stored under "AdvResult" as an AdvSuperResult, which onError converts back
    				// when a request fails.
    				FileCache.getInstance().put("AdvResult", r, true);
    				// An empty or null list leaves the adapter and the title as they were.
    				if(result.list != null && result.list.size() != 0) {
    					mAdvAdapter.setList(result.list);
    					adText.setText(result.list.get(0).title);
    				}
    				
    				// Only the first result is kept for rotation and starts the thread; later
    				// results refresh the adapter but not adResult.
    				if(adResult == null) {
    					adResult = result;
    					startAutoSlidAdv();
    				}
    				// 小广告
    				if(result.smallAd != null && result.smallAd.size() != 0 && smallAd != null){
    					smallAd.setVisibility(View.VISIBLE);
    					// A no-op when the thread already runs; the small ad opens pages through
    					// the same adClick as the banners.
    					startAutoSlidAdv();
						smallAd.setOnClickListener(adClick);
    				}
    			}
    		
    			@Override
    			public void onError(int resultCode) {
    				// Replays the cached banners through onSucceed, which writes them back to the
    				// cache; with no cache entry, a failure changes nothing.
    				AdvSuperResult r = (AdvSuperResult)FileCache.getInstance().get("AdvResult");
    				if(r != null) {
    					AdvResult advs = new AdvResult();
        				advs.advToSuper(r);
        				onSucceed(advs);
    				}    				
    			}
    		});    	    
    	    ProtocolManager.getProtocolManager().submitAction(bannerAction);    	     
    	    adViewFlow.setOnScrollListener(onScrollListener);
        	adViewFlow.setOnViewSwitchListener(switchListener);
		}

		for(IndexerBarEntry entry : result.getTabItem(1).indexBarList){
			if(entry.type == -2){
				int id = entry.id;
			}
		}
		findViewById(R.id.right_arrow);		
		
	}			
	

	@Override
	public void onClick(View v) {
		// new_info shows the gallery, broadcasts show.tabs and moves the gallery to its first
		// index; new_product only broadcasts "sw.product".
		switch (v.getId()) {
		case R.id.new_info:// 最新资讯
			findViewById(R.id.gallery).setVisibility(View.VISIBLE);
			Intent intent = new Intent("show.tabs");
			sendBroadcast(intent);
			indexerBar.toIndex(0);
			break;
		case R.id.new_product:// 最新商品
			Intent i = new Intent();
			i.setAction("sw.product");
			sendBroadcast(i);
			break;

		default:
			break;
		}
	}
}
