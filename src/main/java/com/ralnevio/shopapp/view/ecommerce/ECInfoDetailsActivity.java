/*
 * Shows one information item with its icon, title, subtitle and body, and offers comment, share
 * and collect actions from the title bar. The item comes from the serializable "info.entry" extra;
 * when that is absent, it is fetched by the id in "intent.id" through a getmessinfo action. In
 * both cases bindData fills the views. mItem stays null until the item is known, and the comment,
 * share and collect handlers each check it before acting.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.action.InfoListAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.InfoItem;
import com.ralnevio.shopapp.protocol.result.InfoItemsResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.CollectorUtils;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.chanceapp.guangjiewang.R;

import java.util.HashMap;

import org.json.JSONArray;

public class ECInfoDetailsActivity extends Activity implements View.OnClickListener {

    /**
     * Null until the extra is read or the fetch returns its first item.
     */
    private InfoItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_info_details_activity);
        findViewById(R.id.ec_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.ec_title)).setText(R.string.detail);
        findViewById(R.id.title_comment).setOnClickListener(this);
        findViewById(R.id.title_share).setOnClickListener(this);
        findViewById(R.id.title_collect).setOnClickListener(this);

        mItem = (InfoItem) getIntent().getSerializableExtra("info.entry");
        // The id defaults to -1 when absent, and it is still sent, wrapped in a one-element JSON
        // array as subjectid.
        if(mItem == null){
            int id = getIntent().getIntExtra("intent.id", -1);
            JSONArray ids = new JSONArray();
            ids.put(id);
            InfoListAction action = new InfoListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getmessinfo");
            action.addJsonParam("subjectid", ids);
            action.moveToFristPage();
            action.setActionListener(new SoapAction.ActionListener<InfoItemsResult>() {
                @Override
                public void onSucceed(InfoItemsResult result) {
                    // Only the first returned item is used; an empty list shows a toast and leaves
                    // the views unbound.
                    if(result.list.size() > 0){
                        mItem = (InfoItem) result.list.get(0);
                        bindData(mItem);
                    } else{
                        Toast.makeText(ECInfoDetailsActivity.this, "没有找到资讯", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int resultCode) {
                    Toast.makeText(ECInfoDetailsActivity.this, "没有找到资讯", Toast.LENGTH_SHORT).show();
                }
            });
            ProtocolManager.getProtocolManager().submitAction(action);

        } else{
            bindData(mItem);
        }

    }

    private void bindData(final InfoItem item){
        // The icon is shown and sized only when the URL is longer than five characters; otherwise
        // the icon view is left as the layout defines it.
        if (null != item.iconURL && item.iconURL.length() > 5) {
            ImageView icon = (ImageView) findViewById(R.id.info_icon);
            measureSize(icon);
            icon.setVisibility(ViewGroup.VISIBLE);
            final ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.DisplayImage(new com.ralnevio.shopapp.utils.ImageLoader.Imager(item.iconURL, icon));
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(imageLoader.getImgPath(item.iconURL)), "image/*");
                    startActivity(intent);
                }
            });
        }
        ((TextView) findViewById(R.id.info_title)).setText(item.tilte);
        ((TextView) findViewById(R.id.info_sub_title)).setText(getString(R.string.info_detail_subtitle, item.date,
                item.source));
        ((TextView) findViewById(R.id.info_content)).setText(item.content.replace("<p>", "").replace("</p>", ""));
    }


    /**
     * Builds a OnekeyShare dialog from the item's title, content and icon URL; it does nothing
     * when the item has not been loaded yet.
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        if (mItem != null) {
            Context context  = WiseSiteApplication.getContext();
            OnekeyShare oks = new OnekeyShare();
            oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
            oks.setTitle(mItem.tilte);
            oks.setTitleUrl("http://www.shop-site.example");
            oks.setText(mItem.content);
            oks.setImageUrl(mItem.iconURL);
            oks.setDialogMode();
            oks.disableSSOWhenAuthorize();
            // The shared link carries Constants.INDUSTRY_ID as its id parameter, not the item's
            // id.
            oks.setUrl("http://www.shop-site.example/SampleDetail.php?id=" + Constants.INDUSTRY_ID);
            oks.setSite(getString(R.string.app_name));
            oks.show(this);
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int action, Throwable throwable) {

                }

                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

                }

                @Override
                public void onCancel(Platform platform, int action) {

                }
            });
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.info_comment:
                // This only broadcasts "sw.login" when no login is cached; with a cached login,
                // the click does nothing.
                if (DataCache.getInstance().get("isLogined") == null) {
                    sendBroadcast(new Intent("sw.login"));
                }
                break;
            case R.id.ec_back:
                this.finish();
                break;
            case R.id.title_comment:
                if (mItem != null) {
                    intent.setClass(this, ECDetailCommentActivity.class);
                    intent.putExtra("info.entry", mItem.id);
                    // The comment screen reads this as its type; the same value 3 is passed as the
                    // item kind when collecting.
                    intent.putExtra("info.type", 3);
                    intent.putExtra("intent.title", mItem.tilte);
                    // The comment screen shown here reads only info.entry and info.type; the title
                    // and subtitle extras are extra data for any reader of the intent.
                    intent.putExtra("intent.subtitle",
                            getString(R.string.info_detail_subtitle, mItem.date, mItem.source));
                    startActivity(intent);
                }
                break;
            case R.id.title_share:
                showShare(false, null, false);
                break;
            case R.id.title_collect:
                if (mItem != null) {
                    LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
                    if (lr == null) {
                        intent.setClass(this, LoginActivity.class);
                        startActivity(intent);
                        break;
                    }
                    // A missing login opens LoginActivity and skips the upload; otherwise the
                    // upload gets the item id, kind 3 and the user's id.
                    CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(mItem.id, 3, lr.id, 0), this);
                }
                break;
        }
    }
    

    /**
     * Sizes the view to the screen width minus 100 pixels, with a height of three quarters of that
     * width; a 1080-pixel screen gives 980 by 735. The view must already have layout params.
     */
    public void measureSize(View v) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width - 100;
        lp.height = lp.width * 60 / 80;
        v.requestLayout();
    }
}
