/*
 * Fetches pages of business items through one shared BusinessAction and renders them in a
 * ListView, as sale rows for the sale and favorite types or as buy rows for the buy type. Keyword,
 * shop id, member id and similar filters are forwarded into the action before loadData submits it
 * to the ProtocolManager. A single listener handles every reply, and the isAdd flag set by
 * loadData decides whether it replaces the list or appends to it. A replacing page is also written
 * to FileCache, and that copy is the fallback when a later first-page load fails. Once setListView
 * attaches a PullRefenceList, pull-to-refresh triggers first-page loads and the footer triggers
 * next-page loads.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.ArrayListAdapter;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.action.BusinessAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.result.BussinesItemsResult;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.FileCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

public class ECBusinessAdapter extends ArrayListAdapter<SoapItem> {
    private BusinessAction mAction;
    /**
     * Receives the item count of each non-empty page that reaches onSucceed, whether the page came
     * from the server or from the cache fallback.
     */
    private SearchActivity.SizeCallback mSizeCallback;
    public void setmSizeCallback(SearchActivity.SizeCallback mSizeCallback) {
		this.mSizeCallback = mSizeCallback;
	}

	public enum BUSINESS_TYPE {
        SALE_TYPE, BUY_TYPE,FAVORITE_TYPE
    }
	/**
	 * Holds the child views of one sale row so that a reused row skips the findViewById calls; it
	 * is stored on the row under R.id.tag_ViewHolder.
	 */
	public class ViewHolder {
	    private ImageView img_icon;
	    private TextView tv_title;
	    private TextView tv_price;
	    private TextView tv_distance;
	    private TextView tv_discount_price;
	    private TextView tv_jifen;
	    private TextView tv_buy_number;
	    private ImageView btn_catagory_catch; // 品类捕捉标识

	    private LinearLayout rl_price;
	}
    private BUSINESS_TYPE type;
    /**
     * Set by every loadData call and read only when the reply arrives, so a second load issued
     * before the first reply answers changes how that first reply is handled.
     */
    private boolean isAdd;

    /**
     * Zero means loadData derives the action's type from the adapter type; any other value is
     * passed straight to setType.
     */
    private int searchType;
    private SoapAction.ActionListener<BussinesItemsResult> mActionListener = new SoapAction.ActionListener<BussinesItemsResult>() {

        @Override
        public void onSucceed(final BussinesItemsResult result) {
            // A null result does nothing here, which is also how an empty cache ends up in
            // onError.
            if (result != null)
            {
	            if (isAdd) {
	            	addItems(result.list);
	            } else {
	            	setList(result.list);
	            	// The key joins the enum name with the action's type parameter, so a SALE_TYPE
	            	// adapter whose type parameter is "0" stores its page under SALE_TYPE_0.
	            	FileCache.getInstance().put(type+"_"+mAction.getJsonParam("type"), result,true);
	            }
	            refenceComplete(result.list);
	            // Empty pages are not reported to the callback, so the last count it received
	            // stays with the caller.
	            if (null != mSizeCallback && !result.list.isEmpty()) {
	            	mSizeCallback.backSize(result.list.size());
	            }
            }
        }

        @Override
		public void onError(int resultCode) {
        	// A failed first page falls back to the copy cached by the last first-page load; a
        	// failed next page keeps the rows. If the cache yields null, onSucceed does nothing and
        	// only the refresh state is closed.
        	if (!isAdd)
        		onSucceed((BussinesItemsResult) FileCache.getInstance().get(type+"_"+mAction.getJsonParam("type")));
        	refenceComplete(null);
		}
    };

    /**
     * Uses the "prodlist" method and presets the type and order_type parameters for the sale and
     * buy types; FAVORITE_TYPE gets no preset parameters.
     */
    public ECBusinessAdapter(BUSINESS_TYPE type, Context context) {
        super(context);
        this.type = type;
        mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "prodlist");
        mAction.setActionListener(mActionListener);
        if (BUSINESS_TYPE.SALE_TYPE == type) {// 热销
            mAction.addJsonParam("type", "0");
            mAction.addJsonParam("order_type", "1");
        } else if (BUSINESS_TYPE.BUY_TYPE == type) {// 求购
            mAction.addJsonParam("type", "1");
            mAction.addJsonParam("order_type", "1");
        }      
      
    }
    
    /**
     * Sets no JSON parameters, so callers add them through addJsonParam before loading.
     */
    public ECBusinessAdapter(BUSINESS_TYPE type, Context context,String method) {
        super(context);
        this.type = type;
        mAction = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON, method);
        mAction.setActionListener(mActionListener);
        
        
    }
    
    public void addJsonParam(String param, Object value) {
    	this.mAction.addJsonParam(param, value);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // FAVORITE_TYPE shares the sale row layout and holder.
        if (BUSINESS_TYPE.SALE_TYPE == type || BUSINESS_TYPE.FAVORITE_TYPE == type) {
            convertView = saleView(position, convertView);
        } else if (BUSINESS_TYPE.BUY_TYPE == type) {
            convertView = buyView(position, convertView);
        }
        return convertView;
    }


    public void setKeyword(String keyWord)
    {
        mAction.setKeyword(keyWord);
    }
    
    public void setStype(int stype) {
    	mAction.setStype(stype);
	}
    
    public void setShopId(int shopid){
    	this.addJsonParam("ShopId", shopid);
    }

    public BUSINESS_TYPE getType() {
        return type;
    }
    /**
     * Empties the rows but issues no load and leaves the action's parameters as they were; the
     * caller must call loadData for the new type.
     */
    public void setType(BUSINESS_TYPE type) {
        this.type = type;
        mList.clear();
        removeAll();
    }


    public void setMemberID(int memberID)
    {
        mAction.setMemberID( memberID);
    }

    public void setOrderType(int orderType)
    {
        mAction.setOrderType( orderType);
    }

    @Override
    public void setListView(ListView listView) {
        super.setListView(listView);
        // The adapter attaches itself here, so callers only pass the list view in.
        listView.setAdapter(ECBusinessAdapter.this);
        if (mListView instanceof PullRefenceList) {
            ((PullRefenceList) mListView).setonRefreshListener(new PullRefenceList.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Order matters: rows are cleared, the action is rewound to its first page,
                    // the footer is hidden, and then loadData with isAdd false replaces the list
                    // and refreshes the cache.
                    ECBusinessAdapter.this.removeAll();
                    ECBusinessAdapter.this.moveToFristPage();
                    ((PullRefenceList) mListView).hiddenFoot();
                    loadData();
                }
            });
            ((PullRefenceList) mListView).setFootOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Advances the action's page, then loads with isAdd true so the reply is
                    // appended under the existing rows.
                    ECBusinessAdapter.this.moveToNextPage();
                    loadData(true);
                }
            });
        }
    }

    private View buyView(int position, View convertView) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_buy_item, null);
        }
        // Buy rows store the item with the untagged setTag and keep no holder, unlike sale rows,
        // which use keyed tags.
        BussnissItem item = (BussnissItem) mList.get(position);
        convertView.setTag(item);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.snipping)).setText(item.description);
        return convertView;
    }

    private View saleView(int position, View convertView) {
        View view = null;
        final BussnissItem item;
        // A position beyond the current list returns a null view.
        if (mList.size() > position) {
        	final ViewHolder vh;
            item = (BussnissItem) mList.get(position);
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.ec_business_list_item, null);
                convertView.setTag(R.id.tag_item, item);
                convertView.setTag(R.id.tag_ViewHolder, vh);
                vh.img_icon = (ImageView) convertView.findViewById(R.id.icon);
                Util.measureSize(inflater.getContext(), vh.img_icon);
                vh.tv_title = (TextView) convertView.findViewById(R.id.title);
                vh.tv_price = (TextView) convertView.findViewById(R.id.price);
                vh.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                vh.tv_discount_price = (TextView) convertView.findViewById(R.id.discount_price);
                vh.tv_buy_number = (TextView) convertView.findViewById(R.id.tv_buy_number);
                vh.btn_catagory_catch = (ImageView) convertView.findViewById(R.id.btn_catagory_catch);
                vh.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
                vh.rl_price = (LinearLayout) convertView.findViewById(R.id.rl_price);
            } else {
                vh = (ViewHolder) convertView.getTag(R.id.tag_ViewHolder);
                // The item tag is refreshed on reuse so that anything reading tag_item gets this
                // row's item and not the one it last showed.
                convertView.setTag(R.id.tag_item, item);
            }
            vh.tv_title.setText(item.title);
            vh.tv_buy_number.setText(item.saleCount + "人已买到");
            // Items with jfbuy_type 1 are priced in points: the price row is hidden and the points
            // text is shown. Other items show the price row again on a reused row.
            if (item.jfbuy_type == 1) {
                vh.rl_price.setVisibility(ViewGroup.GONE);
                vh.tv_jifen.setVisibility(ViewGroup.VISIBLE);
                if (Constants.INDUSTRY_ID == 35) {// 白金币
                    vh.tv_jifen.setText(item.jfcount + "个白金币");
                } else {
                    vh.tv_jifen.setText(item.jfcount +WiseSiteApplication.getContext().getResources().getString(R.string.credits));
                }
                vh.btn_catagory_catch.setVisibility(ViewGroup.VISIBLE);
            } else {
                vh.rl_price.setVisibility(ViewGroup.VISIBLE);
                vh.tv_jifen.setVisibility(ViewGroup.GONE);
                vh.btn_catagory_catch.setVisibility(ViewGroup.GONE);
                vh.tv_price.setText(item.price);
                vh.tv_discount_price.setText(item.discountPrice);
            }
            // Distance is shown only once a non-zero latitude has been recorded in Constants.
            if (item != null && Constants.LBS_LATITUDE != 0.0) {
                final String distance = Util.getDistance(Constants.LBS_LONGITUDE, Constants.LBS_LATITUDE,
                        Double.valueOf(item.longitude), Double.valueOf(item.latitude));

                vh.tv_distance.setVisibility(ViewGroup.VISIBLE);
                // The distance string is parsed, truncated to an int and integer-divided by 1000,
                // so "2750.4" becomes 2750, then 2, and shows "2km"; anything under 1000 shows
                // "0km".
                vh.tv_distance.setText(Double.valueOf(distance).intValue() / 1000 + "km");

            } else {
                vh.tv_distance.setVisibility(ViewGroup.GONE);
            }
            // An icon is loaded only when the first URL is longer than five characters; otherwise
            // the default drawable is set so a reused row does not keep the previous image.
            if (item.iconURL != null && item.iconURL.length>0 && item.iconURL[0].length() > 5) {
                if (vh.img_icon != null) {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager("" + item.iconURL[0], vh.img_icon));
                }
            } else {
                vh.img_icon.setImageResource(R.drawable.info_default);
                vh.img_icon.invalidate();
            }
            view = convertView;
        }
        return view;
    }

    @Override
    public void moveToNextPage() {
        mAction.moveToNextPage();
    }

    @Override
    public void moveToFristPage() {
        mAction.moveToFristPage();
    }

    /**
     * Shows progress, picks the action type, resets the order type to 1 and submits; because the
     * order type is reset on every load, a value passed to setOrderType is replaced before the
     * request goes out.
     */
    public void loadData(boolean isAdd) {
    	this.isAdd = isAdd;
        showProgress();
        if (searchType == 0) {
        	// For BUY_TYPE with searchType 0, the type set earlier on the action is left in place.
        	if (type == BUSINESS_TYPE.SALE_TYPE) {
        		mAction.setType(0);
        	}else if (type == BUSINESS_TYPE.FAVORITE_TYPE) {
        		mAction.setType(1);
        	}
        }else {
        	mAction.setType(searchType);
        }
        mAction.setOrderType(1);
        ProtocolManager.getProtocolManager().submitAction(mAction);
    }

    public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
    
    /**
     * The argument-free load always replaces the list instead of appending to it.
     */
    public void loadData(){
    	loadData(false);
    }


}
