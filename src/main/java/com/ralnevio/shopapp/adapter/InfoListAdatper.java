/*
 * Shows a list of either info items or shops, fetched page by page from a remote action and
 * rendered per row. The ITEM_TYPE passed to the constructor decides which action is built, and
 * every paging, parameter and load call is forwarded to that action. setListView attaches the
 * adapter and, on a PullRefenceList, wires pull-to-refresh to reload the first page and the footer
 * to append the next one. loadData installs a result listener and submits the action through
 * ProtocolManager. A successful first page replaces the rows and is stored in FileCache, and a
 * failed first page is answered from that cache.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.action.InfoListAction;
import com.ralnevio.shopapp.protocol.action.ShopListAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.InfoItem;
import com.ralnevio.shopapp.protocol.result.InfoItemsResult;
import com.ralnevio.shopapp.protocol.result.ShopItem;
import com.ralnevio.shopapp.protocol.result.ShopItemsResult;
import com.ralnevio.shopapp.utils.FileCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Log;
import com.ralnevio.shopapp.view.ecommerce.SearchActivity;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

public class InfoListAdatper extends ArrayListAdapter {
	/**
	 * When true, each info result is cut down to its first item before it is shown.
	 */
	private boolean theme4Home;
	private View.OnClickListener mOnClickListener;
	private ShopListAction mShopAction;
	private InfoListAction mInfoAction;
	private Handler mHandler = new Handler();
	/**
	 * Fixed at construction. Only the action matching this kind is created, so the other action
	 * field stays null.
	 */
	private ITEM_TYPE type;

	private SearchActivity.SizeCallback mSizeCallback;

	public void setmSizeCallback(SearchActivity.SizeCallback mSizeCallback) {
		this.mSizeCallback = mSizeCallback;
	}

	/**
	 * Both INFO kinds share the info action and both SHOP kinds share the shop action; the
	 * HEADLINE variants differ only in row details, cache keys and request parameters.
	 */
	public static enum ITEM_TYPE {
		INFO_TYPE, INFO_HEADLINE_TYPE, SHOP_HEADLINE_TYPE, SHOP_TYPE
	}

	/**
	 * Uses the default method names "getmessinfo" and "shopinfo". Only the info action is rewound
	 * to its first page here.
	 */
	public InfoListAdatper(ITEM_TYPE type, Context context) {
		super(context);
		this.type = type;
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction = new InfoListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
					"getmessinfo");
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
					"shopinfo");
		}

	}

	/**
	 * Same as the other constructor, but the caller supplies the remote method name.
	 */
	public InfoListAdatper(ITEM_TYPE type, Context context,
			String methodSoapAction) {
		super(context);
		this.type = type;
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction = new InfoListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
					methodSoapAction);
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction = new ShopListAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
					methodSoapAction);
		}
	}

	/**
	 * The parameter is stored on whichever action exists and goes out with the next loadData.
	 */
	public void addJsonParam(String key, Object value) {
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.addJsonParam(key, value);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.addJsonParam(key, value);
		}
	}

	@Override
	public void moveToNextPage() {
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.moveToNextPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.moveToNextPage();
		}

	}

	@Override
	public void moveToFristPage() {
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.moveToFristPage();
		}

	}

	public void setTypeId(int typeId) {
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.setTypeId(typeId);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.setTypeId(typeId);
		}
	}

	/**
	 * This int is a request parameter named "type", separate from the ITEM_TYPE field. For shop
	 * lists it also picks the cache key, for example 5 gives "shop_5".
	 */
	public void setType(int type) {
		if (this.type == ITEM_TYPE.INFO_TYPE
				|| this.type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.addJsonParam("type", type);
		} else if (this.type == ITEM_TYPE.SHOP_TYPE
				|| this.type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.addJsonParam("type", type);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			convertView = infoView(position, convertView);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			convertView = shopView(position, convertView);
		}
		// Rows carry their item as the view tag, so one shared listener can read the clicked item
		// from the view.
		if (mOnClickListener != null)
			convertView.setOnClickListener(mOnClickListener);
		return convertView;
	}

	public void setKeyword(String keyword) {
		// Only the shop action takes a keyword.
		mShopAction.setKeyword(keyword);
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	private View shopView(int position, View convertView) {
		// A new row is inflated on every call and convertView is not reused.
		convertView = inflater.inflate(R.layout.list_shop_item, null);
		ShopItem item = (ShopItem) mList.get(position);
		convertView.setTag(item);
		ImageView icon = (ImageView) convertView.findViewById(R.id.shop_icon);
		ImageView level = (ImageView) convertView.findViewById(R.id.vip_icon);

		// A logo URL must be longer than five characters. A null or shorter value shows default_bg
		// instead.
		if (item.logoImageUrl != null && item.logoImageUrl.length() > 5) {
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.logoImageUrl, icon));
		} else {
			icon.setImageResource(R.drawable.default_bg);
			icon.invalidate();
		}
		// Levels 2, 3 and 4 map to l_1, l_2 and l_3. Any other level leaves the vip icon's
		// background untouched.
		if(item.level==2){
			level.setBackgroundResource(R.drawable.l_1);
		}else if(item.level==3){
			level.setBackgroundResource(R.drawable.l_2);
		}else if(item.level==4){
			level.setBackgroundResource(R.drawable.l_3);
		}		
		((TextView) convertView.findViewById(R.id.title)).setText(item.shopName);
		((TextView) convertView.findViewById(R.id.phone)).setText(item.phone);
		((TextView) convertView.findViewById(R.id.addr)).setText(item.address);

		// Headline shop rows hide the arrow.
		if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			convertView.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private View infoView(int position, View convertView) {
		convertView = inflater.inflate(R.layout.list_info_item, null);
		InfoItem item = (InfoItem) mList.get(position);
		convertView.setTag(item);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon_image);
		// The same length test as for shop logos. Info images are also given the mult_ima_height
		// dimension.
		if (item.iconURL != null && item.iconURL.length() > 5) {
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.iconURL, icon, mContext.getResources().getDimensionPixelSize(R.dimen.mult_ima_height), 0));
		} else {
			icon.setImageResource(R.drawable.info_default);
		}

		if (item.headed) {
			convertView.findViewById(R.id.headline_icon).setVisibility(
					View.VISIBLE);
		} else {
			convertView.findViewById(R.id.headline_icon).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(item.tilte);
		((TextView) convertView.findViewById(R.id.info)).setText(item.snipe);
		((TextView) convertView.findViewById(R.id.date)).setText(item.date);
		return convertView;
	}

	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		// Runs after super.setListView, which must have set mListView.
		this.mListView.setAdapter(this);
		if (this.mListView instanceof PullRefenceList) {
			PullRefenceList list = (PullRefenceList) this.mListView;
			list.setonRefreshListener(new PullRefenceList.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Refresh clears the rows, rewinds paging and hides the footer, then loads a
					// page that replaces the list.
					removeAll();
					moveToFristPage();
					((PullRefenceList) InfoListAdatper.this.mListView).hiddenFoot();
					loadData();
				}
			});
			list.setFootOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The footer advances one page and loads with add=true, so new rows are
					// appended.
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}

	public void loadData() {
		loadData(false);
	}

	/**
	 * With add=false the result replaces the rows and is cached, and with add=true it is appended
	 * and not cached.
	 */
	public void loadData(final boolean add) {
		showProgress();
		if (type == ITEM_TYPE.INFO_TYPE
				|| type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.setActionListener(new SoapAction.ActionListener<InfoItemsResult>() {
				public void onSucceed(final InfoItemsResult result) {
					if (result == null || result.list == null) {
						refenceComplete(null);
						return;
					}
					// For example, 10 results become 1 and an empty list stays empty.
					if(theme4Home)
						result.list=result.list.subList(0, Math.min(1, result.list.size()));
					
					if (add)
						addItems(result.list);
					else {
						setList(result.list);
						// The cache key follows the "mtype" parameter, for example mtype 3 gives
						// "info_3", which onError reads back.
						FileCache.getInstance()
								.put("info_" + mInfoAction.getJsonParam("mtype"),
										result, true);
					}
					if (ITEM_TYPE.INFO_HEADLINE_TYPE == type) {
						// The height is item_height times the result count, for example 4 results
						// at 60px give 240px, so every row is laid out without inner scrolling.
						FileCache.getInstance().put("headline_info",
								result, true);
						ViewGroup.LayoutParams layoutParams = mListView
								.getLayoutParams();
						layoutParams.height = mContext.getResources()
								.getDimensionPixelSize(R.dimen.item_height)
								* result.list.size();
						mListView.requestLayout();
					}
					refenceComplete(result.list);
					// Reports how many items this page returned.
					if (mSizeCallback != null) {
						mSizeCallback.backSize(result.list.size());
					}
				}

				// On a failed first page, the last cached result for this mtype goes through
				// onSucceed; a failed next page keeps the rows. A cache miss gives null, which
				// onSucceed handles by completing with no items.
				public void onError(final int resultCode) {
					Log.w("InfoListAction", "resultCode" + resultCode);
					if (!add)
						onSucceed((InfoItemsResult) FileCache.getInstance().get(
								"info_" + mInfoAction.getJsonParam("mtype")));
					refenceComplete(null);
				}
			});
			ProtocolManager.getProtocolManager().submitAction(mInfoAction);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
				// Headline shop requests carry top=1.
				mShopAction.addJsonParam("top", 1);
			}
			mShopAction.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {
				public void onSucceed(final ShopItemsResult result) {
					// A null result skips both the row update and the completion call here.
					if (result != null) {
						if (add)
							addItems(result.list);
						else {
							setList(result.list);
							if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
								// Headline shops use one fixed cache key. Other lists are keyed by
								// the "type" parameter.
								FileCache.getInstance().put(
										"shop_HEADLINE", result, true);
							} else
								FileCache.getInstance().put(
										"shop_" + mShopAction.getJsonParam("type"),
										result, true);
						}
						refenceComplete(result.list);
						if (mSizeCallback != null) {
							mSizeCallback.backSize(result.list.size());
						}
					}
				}

				public void onError(final int resultCode) {
					Log.w("ShopItemsResult", "resultCode" + resultCode);
					// A failed first page falls back to the cache; a failed next page keeps the
					// rows. Headline shops use one fixed cache key. Other shop lists use a key per
					// "type" parameter.
					if (!add) {
						if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE)
							onSucceed((ShopItemsResult) FileCache.getInstance().get(
									"shop_HEADLINE"));
						else {
							try {
								// The cast and cache read sit inside the try, so an exception is
								// only logged and refenceComplete still runs below.
								onSucceed((ShopItemsResult) FileCache.getInstance()
										.get("shop_"
												+ mShopAction.getJsonParam("type")));
							} catch (Exception e) {
								Log.w("InfoListAdatper", "", e);
							}
						}
					}
					refenceComplete(null);
				}
			});
			ProtocolManager.getProtocolManager().submitAction(mShopAction);
		}

	}

	/**
	 * See the theme4Home field.
	 */
	public boolean isTheme4Home() {
		return theme4Home;
	}

	public void setTheme4Home(boolean theme4Home) {
		this.theme4Home = theme4Home;
	}
}
