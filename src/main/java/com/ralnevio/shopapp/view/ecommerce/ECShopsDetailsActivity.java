/*
 * Shows one shop's details and lets the user act on them. The shop comes either as a ShopItem in
 * the intent or, failing that, from a "shopinfo" request keyed by an id extra. bindData then fills
 * the text fields, logo, image carousel and VIP badge. mItem is the shared state that every click
 * handler reads. Clicks open the dialer, a web page, a map, collecting or sharing, or switch
 * between the about and product tabs, and the product tab loads its sale list lazily. A share that
 * completes asks the server for reward credits when a user is logged in.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevio.shopapp.adapter.SupplyImageAdapter;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.detail.BuyDetailsActivity;
import com.ralnevio.shopapp.model.MapActivity;
import com.ralnevio.shopapp.protocol.action.ShareAction;
import com.ralnevio.shopapp.protocol.action.ShopListAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.ShareResult;
import com.ralnevio.shopapp.protocol.result.ShopItem;
import com.ralnevio.shopapp.protocol.result.ShopItemsResult;
import com.ralnevio.shopapp.utils.CollectorUtils;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.widget.HeadlineScrollView;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

//商家
public class ECShopsDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * Shop being shown. It stays null until the intent extra is read or the shopinfo request
	 * returns, which is why the click handlers check it first.
	 */
	private ShopItem mItem;
	/**
	 * Holds the image carousel and its indicator. bindData makes it visible only when the shop has
	 * usable gallery image URLs.
	 */
	private View imagePanel;
	private ViewFlow mViewFlow;

	/**
	 * These lists and their adapters are created the first time loadBusinessData runs for their
	 * type and then reused, so a non-null list also means its data was already requested.
	 */
	private PullRefenceList mBuyListView;
	private PullRefenceList mSaleListView;
	private ECBusinessAdapter mBuyBusinessAdapter;
	private ECBusinessAdapter mSaleBusinessAdapter;
	/**
	 * Scroll container for the about section. Carousel swipes disable its scrolling while a page
	 * is being dragged.
	 */
	private HeadlineScrollView about;
	/**
	 * Raw value of the "isHome" extra. Only the exact string "true" makes the title back button
	 * open the main container before finishing.
	 */
	private String IsHome;

	private ViewFlow.OnScrollListener mOnScrollListener = new ViewFlow.OnScrollListener() {

		@Override
		public void onStartScroll(View fouceView) {
		}

		@Override
		public void onScrollFinish(View fouceView) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ec_shops_details_activity);

		IsHome = getIntent().getStringExtra("isHome");

		// The comment action in the shared title bar is hidden on this screen.
		findViewById(R.id.title_comment).setVisibility(View.GONE);
		imagePanel = findViewById(R.id.image_panel);
		mViewFlow = (ViewFlow) imagePanel.findViewById(R.id.view_flow);
		about = (HeadlineScrollView) findViewById(R.id.about);
		findViewById(R.id.phone_txt_layout).setOnClickListener(this);
		findViewById(R.id.website_layout).setOnClickListener(this);
		findViewById(R.id.shop_range_layout).setOnClickListener(this);
		findViewById(R.id.about_txt).setOnClickListener(this);
		findViewById(R.id.my_product_txt).setOnClickListener(this);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.title_share).setOnClickListener(this);
		findViewById(R.id.title_collect).setOnClickListener(this);

		TextView titleTv = (TextView) findViewById(R.id.ec_title);
		titleTv.setText(getString(R.string.shop_text));

		// A ShopItem passed in directly is bound at once. Otherwise the "intent.id" extra (-1 when
		// absent) is sent as shopid and the result is bound when the request returns.
		mItem = (ShopItem) getIntent().getSerializableExtra("info.entry");
		if (mItem == null) {
			int id = getIntent().getIntExtra("intent.id", -1);
			ShopListAction action = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "shopinfo");
			action.addJsonParam("shopid", id);
			action.moveToFristPage();
			action.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {

				@Override
				public void onSucceed(ShopItemsResult result) {
					// Only the first returned shop is used. An empty list gets the same "not
					// found" toast as a failed request and leaves mItem null, so the click
					// handlers do nothing.
					if (result.list.size() > 0) {
						mItem = result.list.get(0);
						bindData(mItem);
					} else {
						Toast.makeText(ECShopsDetailsActivity.this, "没有找到商铺", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(int resultCode) {
					Toast.makeText(ECShopsDetailsActivity.this, "没有找到商铺", Toast.LENGTH_SHORT).show();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		} else {
			bindData(mItem);
		}

	}

	private void bindData(ShopItem result) {
		((TextView) findViewById(R.id.shop_name)).setText(result.shopName);
		((TextView) findViewById(R.id.shop_range)).setText(result.address);
		((TextView) findViewById(R.id.phone_txt)).setText(result.phone);
		((TextView) findViewById(R.id.website_txt)).setText(result.website);
		((TextView) findViewById(R.id.shop_snipping)).setText(result.description);
		ImageView mainImage = ((ImageView) findViewById(R.id.shops_img));
		// Concatenating with "" turns a null logo URL into the text "null" instead of passing
		// null.
		ImageLoader.getInstance().DisplayImage(
				new ImageLoader.Imager("" + result.logoImageUrl, mainImage));
		ImageView vip = (ImageView) findViewById(R.id.shops_vip_img);
		
		// The carousel is built only when the first URL is longer than five characters. Each later
		// URL of five characters or fewer is dropped, so {"img/1.jpg", "", "img/22.jpg"} shows two
		// images.
		if (result.imageUrls != null && result.imageUrls.length > 0 && result.imageUrls[0].length() > 5) {
			ArrayList<String> list = new ArrayList<String>();
			for (String url : result.imageUrls) {
				if (url.length() > 5) {
					list.add(url);
				}
			}
			// While a carousel page is dragged, the about scroll view ignores scrolling for that
			// page. Passing null and false restores it when the swipe ends.
			ViewFlow.OnScrollListener onScrollListener = new ViewFlow.OnScrollListener() {

				@Override
				public void onStartScroll(View fouceView) {
					about.setScrollDisable(fouceView, true);
				}

				@Override
				public void onScrollFinish(View fouceView) {
					about.setScrollDisable(null, false);
				}
			};
			imagePanel.setVisibility(View.VISIBLE);
			mViewFlow = (ViewFlow) findViewById(R.id.view_flow);
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			indic.setVisibility(View.VISIBLE);
			mViewFlow.setFlowIndicator(indic);
			SupplyImageAdapter adapter = new SupplyImageAdapter(this);
			adapter.setList(list);
			mViewFlow.setAdapter(adapter);
			mViewFlow.setOnScrollListener(mOnScrollListener);
			mViewFlow.setOnScrollListener(onScrollListener);
		}
		
		// Levels 2, 3 and 4 pick the silver, golden and diamond badges. Any other level leaves the
		// badge image unchanged.
		if (mItem.level == 2) {
			vip.setBackgroundResource(R.drawable.ec_shop_silver);
		} else if (mItem.level == 3) {
			vip.setBackgroundResource(R.drawable.ec_shop_golden);
		} else if (mItem.level == 4) {
			vip.setBackgroundResource(R.drawable.ec_shop_diamond);
		}
		mItem = result;
	}

	/***
	 * 分享
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		// Without a loaded shop, the share button does nothing.
		if (mItem != null) {
			Context context = WiseSiteApplication.getContext();
			OnekeyShare oks = new OnekeyShare();

			// 通知栏标题
			oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
			// 标题
			oks.setTitle(mItem.shopName);
			// 标题的网络链接
			oks.setTitleUrl(mItem.website);
			// text是分享文本
			oks.setText(mItem.description);
			oks.setImageUrl(mItem.logoImageUrl);
			 oks.setDialogMode();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// The id parameter of the shared link is Constants.INDUSTRY_ID.
			oks.setUrl("http://www.vendor.example/SampleDetail.php?id=" + Constants.INDUSTRY_ID);
			oks.setSite(getString(R.string.app_name));
			oks.show(this);
			// 回调信息，可以在这里获取详细的分享列表之类的信息
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int action, Throwable t) {
				}

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					getShareCredits();
				}

				@Override
				public void onCancel(Platform platform, int action) {
				}
			});
		}
	}

	/**
	 * 分享获取积分
	 */
	private void getShareCredits() {
		// Login state is read from DataCache under "isLogined". Without a cached LoginResult, no
		// credit request is sent.
		LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		if (lr == null) {
			return;
		}

		ShareAction action = new ShareAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "share");
		action.setUserId(String.valueOf(lr.id));
		action.setType("1");// 分享
		action.setActionListener(new SoapAction.ActionListener<ShareResult>() {

					@Override
					public void onSucceed(ShareResult result) {
						// With flag 1, a toast reports addCredicts only when it is non-empty. Any
						// other flag shows the server's msg.
						if (result.flag == 1) {
							if (result.addCredicts != null && result.addCredicts.length() != 0) {
								String tishi = null;
								// Industry 35 names the reward 白金币 (platinum coins), and every
								// other industry calls it 积分 (points).
								if (Constants.INDUSTRY_ID != 35) {
									tishi = "积分";
								} else {
									tishi = "白金币";
								}
								Toast.makeText(ECShopsDetailsActivity.this,
										"领取了" + result.addCredicts + tishi, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(ECShopsDetailsActivity.this, result.msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(int resultCode) {
					}
				});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A single Intent is shared by whichever case needs one.
		Intent intent = new Intent();
		switch (id) {
		case R.id.ec_back:
			
			if (IsHome!=null && IsHome.equals("true")) {
				Intent intentHome = new Intent(this, ECMainContainerActivity.class);
				startActivity(intentHome);
			}
			finish();
			break;
		case R.id.title_share:

			showShare(false, null, false);
			break;
		case R.id.title_collect:
			// Collecting needs a logged-in user. Without a cached LoginResult the login screen
			// opens and nothing is uploaded. Otherwise the upload gets the shop id, the value 4,
			// the user's id and the shop owner's userId.
			if (mItem != null) {
				LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
				if (lr == null) {
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.shopId, 4, lr.id,mItem.userId), this);
			}
			break;
		case R.id.shop_range_layout:
			if (mItem != null) {
				// Only a null address is rejected, so an empty string still opens the map.
				if (mItem.address == null) {
					Toast.makeText(this, "没有关于这个商家的地址", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(getApplicationContext(), MapActivity.class);
				intent.putExtra("intent.title", mItem.shopName);
				// MapActivity has to read these exact keys, and the latitude key uses the "info."
				// prefix rather than "intent.".
				intent.putExtra("info.lat", mItem.latitude);
				intent.putExtra("intent.lon", mItem.longitude);
				intent.putExtra("intent.addr", mItem.address);
				intent.putExtra("intent.addr", mItem.address);
				intent.putExtra("intent.titlecolor", "red");
				System.out.println("shopName: " + mItem.shopName + ",latitude:" + mItem.latitude + ",longitude:"
						+ mItem.longitude + ",address:" + mItem.address);
				startActivity(intent);
			}
			break;
		case R.id.phone_txt_layout:
			// An empty phone string skips dialing. The number is read back from the phone_txt view
			// that bindData filled, and ACTION_DIAL opens the dialer without placing the call.
			if (mItem != null && mItem.phone.length() != 0) {
				// 创建Action为Intent.ACTION_DIAL的Intent
				intent.setAction(Intent.ACTION_DIAL);
				// 创建Uri
				String no = ((TextView) findViewById(R.id.phone_txt)).getText().toString();
				Uri data = Uri.parse("tel:" + no);
				intent.setData(data);
				startActivity(intent);
			}
			break;
		case R.id.website_layout:
			// An empty website does nothing. Otherwise the page opens in WebViewActivity, titled
			// with the shop name.
			if (mItem != null && mItem.website.length() != 0) {
				intent.setClass(this, WebViewActivity.class);
				intent.putExtra("url", mItem.website);
				intent.putExtra("title", mItem.shopName);
				startActivity(intent);
			}
			break;
		// The two tab labels swap between the darker and lighter grey to mark the selected one,
		// and buy_list stays hidden on both tabs.
		case R.id.about_txt:
			findViewById(R.id.about).setVisibility(View.VISIBLE);
			findViewById(R.id.sale_list).setVisibility(View.GONE);
			findViewById(R.id.buy_list).setVisibility(View.GONE);
			findViewById(R.id.about_txt).setBackgroundColor(Color.parseColor("#77848c"));
			findViewById(R.id.my_product_txt).setBackgroundColor(Color.parseColor("#a6aeb3"));
			break;
		case R.id.my_product_txt:
			findViewById(R.id.sale_list).setVisibility(View.VISIBLE);
			findViewById(R.id.about).setVisibility(View.GONE);
			findViewById(R.id.buy_list).setVisibility(View.GONE);
			findViewById(R.id.my_product_txt).setBackgroundColor(Color.parseColor("#77848c"));
			findViewById(R.id.about_txt).setBackgroundColor(Color.parseColor("#a6aeb3"));
			// The sale adapter is built on the first tap. Later taps only show the list again,
			// because loadBusinessData skips work once mSaleListView is set.
			loadBusinessData(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE);
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike the title back button, the hardware back key opens the main container regardless of
	 * isHome. The key-down event passes through untouched.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The release of the back key opens the main container, sets isShopBack and finishes, and
		// is then still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				Intent intentHome = new Intent(this, ECMainContainerActivity.class);
				startActivity(intentHome);
			WiseSiteApplication.isShopBack = true;
			finish();
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Does nothing while mItem is null. For a new list, the adapter is given the owner's userId,
	 * stype 0, the first page and the shop id before loadData is called, and row clicks open that
	 * type's detail screen.
	 */
	private void loadBusinessData(ECBusinessAdapter.BUSINESS_TYPE type) {
		if (mItem != null) {
			switch (type) {
			case BUY_TYPE:
				if (mBuyListView == null) {
					mBuyListView = (PullRefenceList) findViewById(R.id.buy_list);
					mBuyBusinessAdapter = new ECBusinessAdapter(type, this);
					mBuyBusinessAdapter.setListView(mBuyListView);
					mBuyBusinessAdapter.setMemberID(mItem.userId);
					mBuyBusinessAdapter.setStype(0);
					mBuyBusinessAdapter.moveToFristPage();
					mBuyBusinessAdapter.setShopId(mItem.shopId);
					mBuyBusinessAdapter.loadData();
					mBuyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View v, int index, long id) {
									// Buy rows carry their item in the plain view tag, while sale
									// rows use the R.id.tag_item key. Rows without an item are
									// ignored.
									BussnissItem item = (BussnissItem) v
											.getTag();
									if (item != null) {
										Intent intent = new Intent(
												getApplicationContext(),
												BuyDetailsActivity.class);
										intent.putExtra("info.entry", item);
										startActivity(intent);
									}
								}

							});
				}

				break;
			case SALE_TYPE:
				if (mSaleListView == null) {
					mSaleListView = (PullRefenceList) findViewById(R.id.sale_list);
					mSaleBusinessAdapter = new ECBusinessAdapter(type, this);
					mSaleBusinessAdapter.setListView(mSaleListView);
					mSaleBusinessAdapter.setMemberID(mItem.userId);
					mSaleBusinessAdapter.setStype(0);
					mSaleBusinessAdapter.moveToFristPage();
					mSaleBusinessAdapter.setShopId(mItem.shopId);
					mSaleBusinessAdapter.loadData();
					mSaleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View v, int index, long id) {
									// Sale items open ECSupplyDetailsActivity, while buy items
									// open BuyDetailsActivity, both under the "info.entry" extra.
									BussnissItem item = (BussnissItem) v
											.getTag(R.id.tag_item);
									if (item != null) {
										Intent intent = new Intent(
												getApplicationContext(),
												ECSupplyDetailsActivity.class);

										intent.putExtra("info.entry", item);
										startActivity(intent);
									}
								}

							});
				}
				break;
			default:
				break;
			}
		}
	}

}
