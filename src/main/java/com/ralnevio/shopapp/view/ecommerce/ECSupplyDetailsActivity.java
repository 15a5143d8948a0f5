/*
 * Shows the details screen for one supply item. onCreate labels the fields and routes every button
 * to onClick. It then either binds an item passed in the launching intent or, when none is passed,
 * shows a progress dialog and requests the item by id along with shop details. bindData fills the
 * text fields and the image carousel, and mItem is the shared state most click actions check
 * before they run. A completed share asks the server for share credits when a user is logged in.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevio.shopapp.adapter.SupplyImageAdapter;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.action.BusinessAction;
import com.ralnevio.shopapp.protocol.action.ShareAction;
import com.ralnevio.shopapp.protocol.action.ShopDetailAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.BussinesItemsResult;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.ShareResult;
import com.ralnevio.shopapp.protocol.result.ShopDetailResult;
import com.ralnevio.shopapp.utils.CollectorUtils;
import com.ralnevio.shopapp.utils.CommentUtils;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.widget.HeadlineScrollView;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ECSupplyDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Item on screen; null until it comes from the intent or from the list request, and most click
     * cases do nothing while it is null.
     */
    private BussnissItem mItem;
    private View shareBnt;
    private View collectBnt;
    private View buyBtn;
    private View addCartBtn;
    private ImageView catchBtn;
    private ProgressDialog mProgressDialog;
    private TextView commentText;

    /**
     * Set to true only on the fetch-by-id path; as a boxed Boolean it stays null when the item
     * arrives in the intent.
     */
    private Boolean isHome;

    private ViewFlow mViewFlow;
    private HeadlineScrollView headlineScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ec_supply_details_activity);
        // Takes the first two characters of the label string and puts a full-width space between
        // them, then a colon; the string must have at least two characters or the array index
        // throws.
        char[] price = getString(R.string.price).toCharArray();
        TextView textView = (TextView) findViewById(R.id.supply_details_price_lab);
        textView.setText(price[0] + "　" + price[1] + "  :  ");
        char[] favorite = getString(R.string.favorite).toCharArray();
        textView = (TextView) findViewById(R.id.supply_details_favorite_lab);
        textView.setText(favorite[0] + "　" + favorite[1] + "  :  ");
        char[] introduction = getString(R.string.introduction).toCharArray();
        textView = (TextView) findViewById(R.id.supply_details_introduction_lab);
        textView.setText(introduction[0] + "　" + introduction[1] + "  :  ");

        supply_details_credits_lab = (TextView) findViewById(R.id.supply_details_credits_lab);
        // The credits label text depends on the configured industry id: 35 selects the first text,
        // any other id the second.
        if (Constants.INDUSTRY_ID == 35) {
            supply_details_credits_lab.setText("白金币  :  ");
        } else {
            supply_details_credits_lab.setText("积　分  :  ");
        }

        findViewById(R.id.phone_panel).setOnClickListener(this);
        findViewById(R.id.ec_back).setOnClickListener(this);
        findViewById(R.id.title_comment).setOnClickListener(this);
        findViewById(R.id.shop_panel).setOnClickListener(this);
        textView = (TextView) findViewById(R.id.ec_title);
        textView.setText(getString(R.string.detail));
        headlineScroll = (HeadlineScrollView) findViewById(R.id.headline_scroll);

        shareBnt = findViewById(R.id.title_share);
        shareBnt.setOnClickListener(this);
        collectBnt = findViewById(R.id.title_collect);
        collectBnt.setOnClickListener(this);
        buyBtn = findViewById(R.id.buy_buy);
        buyBtn.setOnClickListener(this);
        addCartBtn = findViewById(R.id.buy_addcart);
        addCartBtn.setOnClickListener(this);
        catchBtn = (ImageView) findViewById(R.id.btn_catagory_catch);
        catchBtn.setOnClickListener(this);
        // When the application reports payment disabled the whole buy panel is hidden, so buy and
        // add-to-cart cannot be reached.
        if (!WiseSiteApplication.getContext().isEnablePay()) {
            (findViewById(R.id.buy_panel)).setVisibility(View.GONE);
        }
        // An item passed under "info.entry" is bound at once; without one the screen falls back to
        // fetching by id.
        mItem = (BussnissItem) getIntent().getSerializableExtra("info.entry");
        if (mItem != null) {
            bindData(mItem);

        } else {
            isHome = true;
            // The dialog is shown before the requests go out, and the list listeners below rely on
            // it existing since they use mProgressDialog without a null check.
            showProgress();
            // Missing extras default to -1 and are sent unchanged.
            int id = getIntent().getIntExtra("intent.id", -1);
            int stype = getIntent().getIntExtra("stype", -1);
            // The id is sent wrapped in a one-element JSON array, so id 42 becomes [42].
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(id);
            BusinessAction itemAction = new BusinessAction(
                    SoapAction.ACTION_TYPE.ACTION_COMMON, "gqlist");
            itemAction.addJsonParam("stype", stype);
            itemAction.addJsonParam("type", 0);
            itemAction.addJsonParam("page", 1);
            itemAction.addJsonParam("id", jsonArray);
            itemAction.setActionListener(new SoapAction.ActionListener<BussinesItemsResult>() {

                @Override
                public void onSucceed(BussinesItemsResult result) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Only the first returned item is used; a null or empty list leaves mItem null
                    // and the views unbound.
                    if (result != null && result.list != null && !result.list.isEmpty()) {
                        mItem = (BussnissItem) result.list.get(0);
                        bindData(mItem);
                    }
                }

                @Override
                public void onError(int resultCode) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            });
            // Type, stype and first page are set again through setters, in addition to the JSON
            // params above.
            itemAction.setType(0);
            itemAction.setStype(stype);
            itemAction.setMemberID(0);
            itemAction.moveToFristPage();
            // Submit the action
            ProtocolManager.getProtocolManager().submitAction(itemAction);

            // Shop details are requested separately from the item list, with no parameters set
            // here, and are bound by bindShopInfo when they succeed; neither request waits for the
            // other.
            ShopDetailAction action = new ShopDetailAction(
                    SoapAction.ACTION_TYPE.ACTION_COMMON, "getShopDetail");
            action.setActionListener(new SoapAction.ActionListener<ShopDetailResult>() {

                @Override
                public void onSucceed(ShopDetailResult result) {
                    Toast.makeText(ECSupplyDetailsActivity.this, "ShopDetailAction Succeed", Toast.LENGTH_SHORT).show();
                    bindShopInfo(result);
                }

                @Override
                public void onError(int resultCode) {

                }
            });
            ProtocolManager.getProtocolManager().submitAction(action);
        }


    }

    private TextView supply_details_credits_lab;

    /**
     * Copies the item's fields into the views and builds the image carousel; onCreate reaches it
     * either directly or through the list request's success callback.
     */
    private void bindData(BussnissItem result) {
        TextView textView = (TextView) findViewById(R.id.supply_details_title);
        textView.setText(result.title);
        textView = (TextView) findViewById(R.id.supply_details_price);
        textView.setText(result.price + "元");
        textView = (TextView) findViewById(R.id.supply_details_price_discount);
        textView.setText(result.discountPrice + "元");
        textView = (TextView) findViewById(R.id.supply_details_onhand);
        // A trimmed onHand of "-1" shows the unlimited-stock text instead of a number; onHand must
        // be non-null because it is trimmed.
        textView.setText(result.onHand.trim().equals("-1") ? "不限量" : result.onHand);
        textView = (TextView) findViewById(R.id.supply_details_salecount);
        textView.setText(result.saleCount);
        textView = (TextView) findViewById(R.id.supply_details_share);
        // Appending an empty string makes the value text, so setText never receives a bare int,
        // which it would read as a resource id.
        textView.setText(result.commtNum + "");
        textView = (TextView) findViewById(R.id.supply_details_favorite);
        textView.setText(result.favoraterNum + "");
        textView = (TextView) findViewById(R.id.supply_details_content);
        textView.setText(result.description);
        textView = (TextView) findViewById(R.id.supply_details_credits);
        // jfbuy_type 0 shows the not-supported text and any other value shows jfcount; value 1
        // also reveals the catch button.
        textView.setText(
                result.jfbuy_type == 0 ? "不支持"
                        : result.jfcount + "");
        if (result.jfbuy_type == 1) {
            catchBtn.setVisibility(View.VISIBLE);
        }
        // The URLs are copied into a list so that a null array and an empty one both take the
        // hidden-indicator branch.
        List<String> list = new ArrayList<String>();
        if (result.iconURL != null) {
            for (String url : result.iconURL) {
                list.add(url);
            }
        }
        if (list.size() == 0) {
            findViewById(R.id.viewflowindic).setVisibility(View.GONE);
        } else {
            // While the carousel is being swiped, the enclosing HeadlineScrollView is told to stop
            // scrolling for that view; scrolling is re-enabled when the swipe ends, so horizontal
            // swipes are not taken by the outer scroll.
            ViewFlow.OnScrollListener onScrollListener =
                    new ViewFlow.OnScrollListener() {

                        @Override
                        public void onStartScroll(View fouceView) {
                            headlineScroll.setScrollDisable(fouceView, true);
                        }

                        @Override
                        public void onScrollFinish(View fouceView) {
                            headlineScroll.setScrollDisable(null, false);
                        }
                    };
            mViewFlow = (ViewFlow) findViewById(R.id.view_flow);
            CircleFlowIndicator indic =
                    (CircleFlowIndicator) findViewById(R.id.viewflowindic);
            indic.setVisibility(View.VISIBLE);
            mViewFlow.setFlowIndicator(indic);
            mViewFlow.setOnScrollListener(mOnScrollListener);
            SupplyImageAdapter adapter = new SupplyImageAdapter(this);
            adapter.setList(list);
            mViewFlow.setAdapter(adapter);
            mViewFlow.setOnScrollListener(onScrollListener);
        }
    }

    private ViewFlow.OnScrollListener mOnScrollListener =
            new ViewFlow.OnScrollListener() {
                @Override
                public void onStartScroll(View fouceView) {
                }

                @Override
                public void onScrollFinish(View fouceView) {
                }
            };

    public ECSupplyDetailsActivity() {
    }

    /**
     * Shows the shop title and phone number; it is called only on the fetch-by-id path, so items
     * passed in the intent leave these views as laid out.
     */
    private void bindShopInfo(ShopDetailResult result) {
        TextView textView = (TextView) findViewById(R.id.company_txt);
        textView.setText(result.getTitle());
        textView = (TextView) findViewById(R.id.phone_txt);
        textView.setText(result.getPhoneNumber());
    }

    /**
     * Every key event, whatever the key or action, makes the share and collect buttons visible
     * again before normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        shareBnt.setVisibility(View.VISIBLE);
        collectBnt.setVisibility(View.VISIBLE);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Does nothing until mItem is set. The first entry of iconURL, if any, becomes the share image.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        if (mItem != null) {

            Context context = WiseSiteApplication.getContext();

            OnekeyShare oks = new OnekeyShare();
            oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
            oks.setTitle(mItem.title);
            // Both share links are built from Constants.INDUSTRY_ID, not from the item's id.
            oks.setTitleUrl("http://www.demo-host.example/SampleDetail.php?id=" + Constants.INDUSTRY_ID);
            oks.setText(mItem.description);
            if (mItem.iconURL != null && mItem.iconURL.length > 0) {
                oks.setImageUrl(mItem.iconURL[0]);
                oks.setImageArray(mItem.iconURL);
            }
            oks.setDialogMode();
            oks.disableSSOWhenAuthorize();

            oks.setUrl("http://www.demo-host.example/SampleDetail.php?id=" + Constants.INDUSTRY_ID);
            oks.setSite(getString(R.string.app_name));

            // 启动分享GUI
            oks.show(context);
            // Only a completed share leads to getShareCredits; errors and cancels do nothing.
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable throwable) {

                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    ECSupplyDetailsActivity.this.getShareCredits();
                }

                @Override
                public void onCancel(Platform platform, int action) {

                }
            });
        }
    }

    /**
     * Asks the server to credit a share to the logged-in user, sending the cached login's id and
     * share type "1".
     */
    private void getShareCredits() {
        LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
        // Credits are only granted to logged-in users
        if (result == null) {
            return;
        }

        ShareAction action = new ShareAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "share");
        action.setUserId(String.valueOf(result.id));
        action.setType("1");
        action.setActionListener(new SoapAction.ActionListener<ShareResult>() {
            @Override
            public void onSucceed(ShareResult result) {
                // Flag 1 means credits were granted, and the amount toast appears only when
                // addCredicts is non-empty; for example "5" shows 领取了5 followed by the credits
                // string. Any other flag shows the server's msg instead.
                if (result.flag == 1) {
                    if (result.addCredicts != null && result.addCredicts.length() != 0) {
                        Toast.makeText(ECSupplyDetailsActivity.this, "领取了" + result.addCredicts + getResources().getString(R.string.credits), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ECSupplyDetailsActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                }

                // On this path the progress dialog may never have been created, hence the null
                // check before dismissing.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onError(int resultCode) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
        ProtocolManager.getProtocolManager().submitAction(action);
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built for each click and set up by whichever case runs; cases that
        // start nothing leave it unused.
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.ec_back:
                finish();
                break;
            case R.id.title_share:
                showShare(false, null, false);
                break;
            case R.id.title_collect:
                // Collecting needs a cached login; without one the login screen opens and nothing
                // is uploaded, so the user has to tap again after logging in.
                if (mItem != null) {
                    LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
                    if (result != null) {
                        CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.id, 1, result.id, mItem.userId), this);
                    } else {
                        intent.setClass(this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            // Buy and add-to-cart both open ItemDetailActivity with the serialized item, and
            // differ only in the "type" extra.
            case R.id.buy_buy:
                if (mItem != null) {
                    intent.setClass(this, ItemDetailActivity.class);
                    intent.putExtra("type", "buy");
                    intent.putExtra("goods", mItem);
                    startActivity(intent);
                }
                break;
            case R.id.buy_addcart:
                if (mItem != null) {
                    // Items with jfbuy_type 1 cannot go into the cart, so a notice dialog is shown
                    // instead.
                    if (mItem.jfbuy_type == 1) {
                        showDialog();
                    } else {
                        intent.setClass(this, ItemDetailActivity.class);
                        intent.putExtra("type", "cart");
                        intent.putExtra("goods", mItem);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.title_comment:
                if (mItem != null) {
                    intent.setClass(this, ECDetailCommentActivity.class);
                    // The comment screen gets only the item id under "info.entry", the same key
                    // this activity reads a whole item from, plus type 1 and the title and
                    // description.
                    intent.putExtra("info.entry", mItem.id);
                    intent.putExtra("info.type", 1);
                    intent.putExtra("intent.title", mItem.title);
                    intent.putExtra("intent.subtitle", mItem.description);
                    startActivity(intent);
                }
                break;
            case R.id.phone_panel:
                // ACTION_DIAL opens the dialer with the number filled in; nothing happens when the
                // item has no phone number.
                if (mItem != null && !TextUtils.isEmpty(mItem.phone)) {
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mItem.phone));
                    startActivity(intent);
                }
                break;
            case R.id.shop_panel:
                // A shopId of 0 means there is no linked shop, so the panel does nothing.
                if (mItem != null && mItem.shopId != 0) {
                    intent.putExtra("intent.id", mItem.shopId);
                    intent.setClass(this, ECShopsDetailsActivity.class);
                    startActivity(intent);
                }
                break;
            // Without a login this sends a "sw.login" broadcast and closes the screen; with one it
            // uploads the comment text as type 1, clears the field and hides the keyboard.
            case R.id.sub_comment_bnt:
                LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
                if (lr == null) {
                    this.sendBroadcast(new Intent("sw.login"));
                    this.finish();
                } else {
                    CommentUtils.CommentUploadData data =
                            new CommentUtils.CommentUploadData(mItem.id, lr.id,
                                    lr.userName, commentText.getText().toString());
                    CommentUtils.getInstance().uploadComment(data, 1, null, this);
                    shareBnt.setVisibility(View.VISIBLE);
                    collectBnt.setVisibility(View.VISIBLE);
                    commentText.setText("");
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }

    /**
     * Notice dialog with one button that only closes it; setCancelable(true) lets back dismiss it
     * too.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("使用白金币领取的产品不能使用购物车！");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Creates the loading dialog on first use and reshows it on later calls; each call also
     * schedules a dismissal after 16000 ms, so the dialog closes within 16 seconds even if a
     * request never answers.
     */
    protected void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        } else {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Any exception from the delayed dismissal is swallowed.
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }, 16000);
    }
}
