/*
 * Builds the shop app's home screen. It picks one of two layouts from the application's theme id,
 * wires the search box, location icon and city title, fills a two-page pager of shortcut icons
 * from the cached home data, and loads a banner ad list through the protocol manager, falling back
 * to a file cache when the request fails. Taps on shortcuts and ads open a web page when a URL is
 * present; otherwise they route by a mapping type, either starting a catalogue screen or sending a
 * broadcast named after the target section. onCreate also asks the server for a newer app version
 * and, on a background thread, parses the bundled province and city XML into shared lists in
 * Constants. Callbacks share state through fields such as adResult, index, home and themeId, and
 * onDestroy stops the timer thread that rotates the small ads.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.AdvListAdapter;
import com.ralnevio.shopapp.adapter.HomeViewPagerAdapter;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.model.MapActivity;
import com.ralnevio.shopapp.protocol.action.BannerAction;
import com.ralnevio.shopapp.protocol.action.CheckVersionAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.Adv;
import com.ralnevio.shopapp.protocol.result.AdvResult;
import com.ralnevio.shopapp.protocol.result.AdvSuperResult;
import com.ralnevio.shopapp.protocol.result.CheckVersionResult;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.protocol.result.ModelResult;
import com.ralnevio.shopapp.protocol.result.TabItem;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.CycledThread;
import com.ralnevio.shopapp.utils.FileCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Log;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.widget.AdvView;
import com.ralnevio.shopapp.widget.HeadlineScrollView;
import com.ralnevio.shopapp.widget.IndexerBarGallery;
import com.ralnevio.shopapp.widget.MyGridView;
import com.chanceapp.guangjiewang.R;
import com.scan.shopapp.main.ScanCaptureActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.taptwo.android.widget.ViewFlow;
import org.xmlpull.v1.XmlPullParser;

public class HomeActivity extends Activity implements View.OnClickListener
{
    /**
     * Holds the first banner result that arrived. It is set only while still null, so later
     * successful loads never replace it. The auto-slide task reads it to cycle the small ads and
     * to rewind the grid.
     */
    protected AdvResult adResult;
    
    protected TextView adText;
    
    /**
     * Grid that shows the banner list through ListAdapter. Its item click handler reads the Adv
     * that getView stored as each view's tag. onResume gives it focus, and the auto-slide task
     * rewinds its selection to 0 once the last item is selected.
     */
    protected MyGridView adViewFlow;
    
    /**
     * The ViewFlow scroll listener disables scrolling here while a flow is dragged and re-enables
     * it when the drag ends. Both calls null-check this field first.
     */
    protected HeadlineScrollView headlineScroll;
    
    protected IndexerBarGallery indexerBar;
    
    /**
     * Created at most once by startAutoSlidAdv, because that method only builds it while the field
     * is null. onDestroy stops it.
     */
    protected CycledThread mSlidAdvThread;
    
    protected ModelResult result;
    
    protected ViewFlow shopViewFlow;
    
    /* 首页头部控件 */
    /**
     * 当前城市：
     */
    private TextView tv_title_city;
    
    /***
     * 搜索
     */
    private EditText et_search;
    
    /***
     * 图片：定位
     */
    private ImageView img_LBS;
    
    /***
     * viewPager
     */
    private ViewPager viewPager;
    
    /***
     * viewPager适配器 自定义
     */
    private HomeViewPagerAdapter pagerAdapter;
    
    /***
     * viewPager视图集合
     */
    private List<View> viewlists;
    
    /***
     * 第一屏
     */
    private View v_first;
    
    /***
     * 第二屏
     */
    private View v_second;
    
    /***
     * 菜单页指示图
     */
    private ImageView menu_select;
    
    /**
     * Cached home data taken from the application in initSameInfo. It feeds the shortcut list in
     * initShortcut, and both mapping jumps read its supply-demand menus.
     */
    private HomeResult home;
    
    /**
     * Replaced by a fresh adapter on every successful banner load whose list is not empty.
     */
    private ListAdapter adapter;
    
    private String cityId = "";
    
    /*** 当前小广告下标 */
    protected int index = 0;
    
    /***
     * 推荐标题（scan_main_home 布局）
     */
    private TextView tv_tctuijiantxt;
    
    /***
     * 推荐标题（ec_main_home 布局）
     */
    private TextView tv_baigettuijiantxt;
    
    /***
     * 推荐标题背景
     */
    private ImageView iv_tctuijianbg;
    
    /***
     * 推荐标题背景
     */
    private ImageView iv_baigeituijianbg;
    
    /***
     * 小广告
     */
    private View smallAd;
    
    /***
     * 广告适配器
     */
    protected AdvListAdapter mAdvAdapter;
    
    /*** 栏目类型 */
    protected TabItem mTabItem;
    
    /*** 主题 ID*/
    private int themeId;
    
    /**
     * Setup order matters: a layout must be set before any findViewById, initSameInfo must fill
     * home and menu_select before initShortcut reads them, and the pager pages must be inflated
     * before initShortcut adds them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is stored as text, so it must be a decimal integer; otherwise Integer.valueOf
        // throws NumberFormatException and onCreate stops here.
        String theme = WiseSiteApplication.getContext().getWiseTheme();
        themeId = Integer.valueOf(theme);
        // Only themes 5 and 6 set a layout. Theme 5 also wires the city title through init, and
        // theme 6 wires the scan button instead. Both then run the shared search, location and
        // icon sizing setup.
        switch (themeId)
        {
            case 5:
                setContentView(R.layout.ec_main_home);
                init();
                initSameInfo();
                break;
            case 6:
                setContentView(R.layout.scan_main_home);
                initSameCityVersion();
                initSameInfo();
                break;
            
            default:
                break;
        }
        // Runs after setContentView because it looks up a theme-specific title view in the layout
        // just chosen.
        initTxtAndBg();
        // The pager page list and both pages are created before initShortcut, which decides how
        // many pages to add. The pages are inflated without a parent so the pager adapter can
        // attach them later.
        viewlists = new ArrayList<View>();
        v_first = this.getLayoutInflater().inflate(R.layout.home_menufirst, null);
        v_second = this.getLayoutInflater().inflate(R.layout.home_menusecond, null);
        // Passes the home data that initSameInfo just loaded from the application.
        initShortcut(home);
        loadHeadlineDate();
        checkVersion();// 检查更新
        // The province and city XML is parsed off the main thread. The parsed entries are written
        // into the shared Constants lists from this background thread.
        new Thread()
        {
            @Override
            public void run()
            {
                loadCity();
            };
        }.start();
    }
    
    /***
     * 按照主题处理头部的标题
     */
    private void initTxtAndBg()
    {
        // Each theme uses its own title TextView id. The industry id picks the label text, and an
        // unmatched industry id keeps whatever text the layout defines.
        switch (themeId)
        {
            case 5:
                tv_baigettuijiantxt = (TextView)findViewById(R.id.home_baigeituijiantxt);
                switch (Constants.INDUSTRY_ID)
                {
                    case 35:
                        tv_baigettuijiantxt.setText("白给");
                        break;
                    case 51:
                        tv_baigettuijiantxt.setText("闪购吧");
                        break;
                    case 54:
                        tv_baigettuijiantxt.setText("去农庄");
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                tv_tctuijiantxt = (TextView)findViewById(R.id.home_tctuijiantxt);
                switch (Constants.INDUSTRY_ID)
                {
                    case 42:
                        tv_tctuijiantxt.setText("同城");
                        break;
                    case 52:
                        tv_tctuijiantxt.setText("喵呜");
                        break;
                    case 53:
                        tv_tctuijiantxt.setText("逛街网");
                        break;
                    default:
                        break;
                }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Used only for theme 6: the scan button in that layout starts ScanCaptureActivity.
     */
    private void initSameCityVersion()
    {
        Button sameCityScanBtn = (Button)findViewById(R.id.scan_info_btn);
        sameCityScanBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent toScanIntent = new Intent(HomeActivity.this, ScanCaptureActivity.class);
                startActivity(toScanIntent);
            }
        });
    }
    
    /**
     * home and menu_select are read before the early return, so initShortcut can still use the
     * indicator view. When the device is offline or no home data is cached, the search box,
     * location icon and icon sizing are left unwired.
     */
    private void initSameInfo()
    {
        home = WiseSiteApplication.getContext().getHomeResult();
        menu_select = (ImageView)findViewById(R.id.viewpager_menu);
        if (home == null || !Util.isOnline(this))
            return;
        et_search = (EditText)findViewById(R.id.ec_title_search);
        // When the search box gains focus, SearchActivity opens and the soft keyboard is hidden
        // with HIDE_IMPLICIT_ONLY, so the box behaves like a button. The click listener below
        // handles taps that arrive while the box already has focus.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                    startActivity(intent);
                    
                    // 让软件盘消失
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            }
        });
        et_search.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        img_LBS = (ImageView)findViewById(R.id.ec_title_lbs);
        // The location icon opens MapActivity with the boolean extra "LBS" set to true.
        img_LBS.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(HomeActivity.this, MapActivity.class);
                intent.setClass(HomeActivity.this, MapActivity.class);
                intent.putExtra("LBS", true);
                startActivity(intent);
            }
        });
        // Each group of four icons is sized only when its container exists in the current layout,
        // because the two theme layouts need not contain the same rows.
        View newInfo = findViewById(R.id.new_info);
        if (newInfo != null)
        {
            Util.measureSize(this, findViewById(R.id.new_info_icon));
            Util.measureSize(this, findViewById(R.id.new_info_icon_right));
            Util.measureSize(this, findViewById(R.id.new_buy_icon));
            Util.measureSize(this, findViewById(R.id.new_buy_icon_right));
        }
        View newProduct = findViewById(R.id.new_product);
        if (newProduct != null)
        {
            Util.measureSize(this, findViewById(R.id.new_product_icon));
            Util.measureSize(this, findViewById(R.id.new_product_icon_right));
            Util.measureSize(this, findViewById(R.id.new_shop_icon));
            Util.measureSize(this, findViewById(R.id.new_shop_icon_right));
        }
    }
    
    /**
     * Returns the application singleton with its concrete WiseSiteApplication type, so callers can
     * reach its theme and home data without casting.
     */
    public WiseSiteApplication getContext()
    {
        return WiseSiteApplication.getContext();
    }
    
    /**
     * Theme 5 only. The city title shows Constants.LBS_CITY, and tapping it starts LbsAreaActivity
     * with request code 1. onResume later rewrites the title from the same constant.
     */
    private void init()
    {
        tv_title_city = (TextView)findViewById(R.id.ec_title_city);
        tv_title_city.setText(Constants.LBS_CITY);
        tv_title_city.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(HomeActivity.this, LbsAreaActivity.class);
                startActivityForResult(i, 1);
            }
        });
    }
    
    /***
     * 初始化广告
     */
    public void loadHeadlineDate()
    {
        // When a page switches, this listener looks up the AdvView inside it and reads the title
        // of the ad it shows.
        final ViewFlow.ViewSwitchListener viewSwitchListener = new ViewFlow.ViewSwitchListener()
        {
            
            @Override
            public void onSwitched(View view, int position)
            {
                if (view != null)
                {
                    View v = view.findViewById(R.id.image);
                    if (v instanceof AdvView)
                    {
                        AdvView adv = (AdvView)v;
                        if (adv.getData() != null)
                        {
                            String title = adv.getData().title;
                        }
                    }
                }
            }
        };
        
        // While a flow is scrolling, the headline scroll view is disabled for the view being
        // dragged. When scrolling ends it is re-enabled by passing null and false.
        final ViewFlow.OnScrollListener scrollListener = new ViewFlow.OnScrollListener()
        {
            
            @Override
            public void onStartScroll(View v)
            {
                if (HomeActivity.this.headlineScroll != null)
                {
                    HomeActivity.this.headlineScroll.setScrollDisable(v, true);
                }
            }
            
            @Override
            public void onScrollFinish(View v)
            {
                if (HomeActivity.this.headlineScroll != null)
                {
                    HomeActivity.this.headlineScroll.setScrollDisable(null, false);
                }
            }
        };
        
        // Both views are looked up in the current layout. smallAd may be absent, which is why
        // every later use checks it for null.
        adViewFlow = (MyGridView)findViewById(R.id.viewflow_1);
        smallAd = findViewById(R.id.adv_small);
        // The tapped ad is the view's tag, set by ListAdapter.getView. A non-empty url opens
        // WebViewActivity with the url and title extras; otherwise the ad's mapping is routed
        // through advmappingJump.
        adViewFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Adv ad = (Adv)view.getTag();
                if (ad != null && ad.url != null && ad.url.length() != 0)
                {
                    Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", ad.url);
                    intent.putExtra("title", ad.title);
                    startActivity(intent);
                }
                else
                {
                    advmappingJump(ad.mapping);
                }
            }
        });
        if (adViewFlow != null)
        {
            // Click handler for the small ad. Its tag is set by the auto-slide task and it follows
            // the same url-or-mapping rule as grid items. Any exception while routing is logged as
            // a warning under the tag "ACTION_VIEW" instead of propagating.
            final View.OnClickListener adClick = new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Adv ad = (Adv)v.getTag();
                        if (ad != null && ad.url != null && ad.url.length() != 0)
                        {
                            Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                            intent.putExtra("url", ad.url);
                            intent.putExtra("title", ad.title);
                            startActivity(intent);
                        }
                        else
                        {
                            advmappingJump(ad.mapping);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.w("ACTION_VIEW", "", e);
                    }
                }
            };
            
            // Submitted through the shared ProtocolManager, which reports back through onSucceed
            // or onError.
            BannerAction bannerAction = new BannerAction();
            bannerAction.setActionListener(new SoapAction.ActionListener<AdvResult>()
            {
                
                @Override
                public void onSucceed(AdvResult result)
                {
                    // The result is wrapped as an AdvSuperResult and stored in FileCache under the
                    // key "AdvResult", the simple class name. onError reads the same key back.
                    AdvSuperResult r = new AdvSuperResult();
                    r.advToSuper(result);
                    FileCache.getInstance().put(AdvResult.class.getSimpleName(), r, true);
                    
                    // The grid adapter is replaced only when the list has entries, so an empty
                    // response leaves the previous grid content in place.
                    if (result.list != null && result.list.size() != 0)
                    {
                        adapter = new ListAdapter(HomeActivity.this);
                        adapter.setItems(result.list);
                        adViewFlow.setAdapter(adapter);
                    }
                    
                    // Only the first result is kept for auto-sliding. Calling startAutoSlidAdv
                    // again is harmless because it builds the thread only once.
                    if (adResult == null)
                    {
                        adResult = result;
                        startAutoSlidAdv();
                    }
                    
                    // The small ad slot becomes visible only when the response carries small ads
                    // and the layout has the slot. The slot's click handler reads whichever ad the
                    // rotation last tagged.
                    if (result.smallAd != null && result.smallAd.size() != 0 && smallAd != null)
                    {
                        smallAd.setVisibility(View.VISIBLE);
                        startAutoSlidAdv();
                        smallAd.setOnClickListener(adClick);
                        
                    }
                }
                
                // On failure, a cached copy is converted back to an AdvResult and passed to
                // onSucceed, which also writes it back to the cache. With no cached copy, nothing
                // is shown.
                @Override
                public void onError(int resultCode)
                {
                    // 请求失败时使用缓存的广告
                    AdvSuperResult r = (AdvSuperResult)FileCache.getInstance().get(AdvResult.class.getSimpleName());
                    if (r != null)
                    {
                        AdvResult advs = new AdvResult();
                        advs.advToSuper(r);
                        onSucceed(advs);
                    }
                }
            });
            
            ProtocolManager.getProtocolManager().submitAction(bannerAction);
        }
    }
    
    /*** 自动切换广告 */
    protected void startAutoSlidAdv()
    {
        // The thread is built only while the field is null. The CycledThread gets a period of
        // 5000, and each tick posts its work to the UI thread because it changes views.
        if (this.mSlidAdvThread == null)
        {
            this.mSlidAdvThread = new CycledThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (smallAd != null && adResult != null && adResult.smallAd != null && adResult.smallAd.size() > 0)
                                {
                                    // index is read and then advanced, and it wraps once it
                                    // reaches the list size. With three small ads the slot shows
                                    // entries 0, 1 and 2; after entry 2 index becomes 3, which is
                                    // not below 3, so it resets to 0.
                                    Adv adv = adResult.smallAd.get(index++);
                                    // An ad without a loaded bitmap is skipped for this tick, and
                                    // the index still moves on to the next one.
                                    if (adv.bitmap != null)
                                    {
                                        smallAd.setBackgroundDrawable(adv.bitmap);
                                        smallAd.setTag(adv);
                                    }
                                    if (index >= adResult.smallAd.size())
                                    {
                                        index = 0;
                                    }
                                }
                                
                                // If the grid's selected position is the last banner item, the
                                // selection is set back to 0; with 6 banners, a selection of 5 is
                                // rewound to 0. Exceptions in a tick are printed and the timer
                                // keeps running.
                                if (adResult.list != null && adResult.list.size() > 0 && adViewFlow.getSelectedItemPosition() == adResult.list.size() - 1)
                                {
                                    adViewFlow.setSelection(0);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 5000);
            this.mSlidAdvThread.start();
        }
    }
    
    /***
     * 快捷方式
     */
    protected void initShortcut(final HomeResult home)
    {
        final ArrayList<HomeItem.ShortcutItem> items = home.getNews().getShortcuts();
        if (items ==null || items.size()<4)
        {
            return;
        }
        
        viewlists.add(v_first);
        // The second page and the first-page indicator are added only when there are more than 8
        // shortcuts; with 8 or fewer the pager holds just one page.
        if (items.size() > 8)
        {
            viewlists.add(v_second);
            menu_select.setBackgroundResource(R.drawable.menu_first);
        }
        viewPager = (ViewPager)findViewById(R.id.menu_viewpager);
        pagerAdapter = new HomeViewPagerAdapter(viewlists);
        viewPager.setAdapter(pagerAdapter);
        // The indicator drawable follows the selected page. Only positions 0 and 1 exist, because
        // at most two pages are added.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            
            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                    case 0:
                        menu_select.setBackgroundResource(R.drawable.menu_first);
                        break;
                    case 1:
                        menu_select.setBackgroundResource(R.drawable.menu_secod);
                        break;
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state)
            {
                
            }
        });
        
        // Every icon follows the same pattern: it must exist in the page, its image URL must be
        // non-null, and its image then loads through ImageLoader. The click handler reads the item
        // again and opens its web URL when that is non-empty, else routes its mapping. The right
        // icon of this first row shows item 1 and the left icon shows item 0.
        if (v_first.findViewById(R.id.new_info_icon_right) != null)
        {
            if (items.get(1).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(1).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_info_icon_right)));
                v_first.findViewById(R.id.new_info_icon_right).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(1);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(1).getMapping());
                        }
                    }
                });
            }
        }
        if (v_first.findViewById(R.id.new_info_icon) != null)
        {
            if (items.get(0).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(0).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_info_icon)));
                v_first.findViewById(R.id.new_info_icon).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(0);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(0).getMapping());
                        }
                    }
                });
            }
        }
        if (v_first.findViewById(R.id.new_buy_icon) != null)
        {
            if (items.get(2).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(2).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_buy_icon)));
                v_first.findViewById(R.id.new_buy_icon).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(2);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(2).getMapping());
                        }
                    }
                });
            }
        }
        if (v_first.findViewById(R.id.new_buy_icon_right) != null)
        {
            if (items.get(3).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(3).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_buy_icon_right)));
                v_first.findViewById(R.id.new_buy_icon_right).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(3);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(3).getMapping());
                        }
                    }
                });
            }
        }
        // From index 4 onward each slot checks the list size first, so a list of 5 fills only the
        // first of these remaining first-page icons.
        if (items.size() > 4 && v_first.findViewById(R.id.new_product_icon) != null)
        {
            if (items.get(4).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(4).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_product_icon)));
                v_first.findViewById(R.id.new_product_icon).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(4);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(4).getMapping());
                        }
                    }
                });
            }
        }
        if (items.size() > 5 && v_first.findViewById(R.id.new_product_icon_right) != null)
        {
            if (items.get(5).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(5).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_product_icon_right)));
                v_first.findViewById(R.id.new_product_icon_right).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(5);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(5).getMapping());
                        }
                    }
                });
            }
        }
        if (items.size() > 6 && v_first.findViewById(R.id.new_shop_icon) != null)
        {
            if (items.get(6).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(6).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_shop_icon)));
                v_first.findViewById(R.id.new_shop_icon).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(6);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(6).getMapping());
                        }
                    }
                });
            }
        }
        if (items.size() > 7 && v_first.findViewById(R.id.new_shop_icon_right) != null)
        {
            if (items.get(7).getImageUrl() != null)
            {
                ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(7).getImageUrl(), (ImageView)v_first.findViewById(R.id.new_shop_icon_right)));
                v_first.findViewById(R.id.new_shop_icon_right).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        HomeItem.ShortcutItem item = items.get(7);
                        if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                        {
                            mappingJumpTOWeb(item);
                        }
                        else
                        {
                            mappingJump(items.get(7).getMapping());
                        }
                    }
                });
            }
        }
        // Second-page icons take items 8 to 15 in this order: right and left of the first row,
        // then left and right for the later rows. Each is shown only when the list is long enough.
        if (items.size() > 8)
        {
            if (v_second.findViewById(R.id.new_info_icon_right_info_second) != null)
            {
                if (items.get(8).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(8).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_info_icon_right_info_second)));
                    v_second.findViewById(R.id.new_info_icon_right_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(8);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(8).getMapping());
                            }
                        }
                    });
                }
            }
        }
        if (items.size() > 9)
        {
            if (v_second.findViewById(R.id.new_info_icon_info_second) != null)
            {
                if (items.get(9).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(9).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_info_icon_info_second)));
                    v_second.findViewById(R.id.new_info_icon_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(9);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(9).getMapping());
                            }
                        }
                    });
                }
            }
        }
        if (items.size() > 10)
        {
            if (v_second.findViewById(R.id.new_buy_icon_info_second) != null)
            {
                if (items.get(10).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(10).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_buy_icon_info_second)));
                    v_second.findViewById(R.id.new_buy_icon_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(10);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(10).getMapping());
                            }
                        }
                    });
                }
            }
        }
        if (items.size() > 11)
        {
            if (v_second.findViewById(R.id.new_buy_icon_right_info_second) != null)
            {
                if (items.get(11).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(11).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_buy_icon_right_info_second)));
                    v_second.findViewById(R.id.new_buy_icon_right_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(11);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(11).getMapping());
                            }
                        }
                    });
                }
            }
        }
        if (items.size() > 12)
        {
            if (v_second.findViewById(R.id.new_product_icon_info_second) != null)
            {
                if (items.get(12).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(12).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_product_icon_info_second)));
                    v_second.findViewById(R.id.new_product_icon_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(12);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(12).getMapping());
                            }
                        }
                    });
                }
            }
        }
        if (items.size() > 13)
        {
            if (v_second.findViewById(R.id.new_product_icon_right_info_second) != null)
            {
                if (items.get(13).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(13).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_product_icon_right_info_second)));
                    v_second.findViewById(R.id.new_product_icon_right_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(13);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(13).getMapping());
                            }
                        }
                    });
                }
            }
        }
        if (items.size() > 14)
        {
            if (v_second.findViewById(R.id.new_shop_icon_info_second) != null)
            {
                if (items.get(14).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(14).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_shop_icon_info_second)));
                    v_second.findViewById(R.id.new_shop_icon_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(14);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(14).getMapping());
                            }
                        }
                    });
                }
            }
        }
        if (items.size() > 15)
        {
            if (v_second.findViewById(R.id.new_shop_icon_right_info_second) != null)
            {
                if (items.get(15).getImageUrl() != null)
                {
                    ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(items.get(15).getImageUrl(), (ImageView)v_second.findViewById(R.id.new_shop_icon_right_info_second)));
                    v_second.findViewById(R.id.new_shop_icon_right_info_second).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HomeItem.ShortcutItem item = items.get(15);
                            if (item != null && item.getUrl() != null && item.getUrl().length() != 0)
                            {
                                mappingJumpTOWeb(item);
                            }
                            else
                            {
                                mappingJump(items.get(15).getMapping());
                            }
                        }
                    });
                }
            }
        }
    }
    
    /***
     * 网址跳转
     * 
     * @param item
     */
    private void mappingJumpTOWeb(HomeItem.ShortcutItem item)
    {
        // Uses the same "url" and "title" extra keys as the ad click handlers, so WebViewActivity
        // receives both kinds of tap in one shape.
        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
        intent.putExtra("url", item.getUrl());
        intent.putExtra("title", item.getTitle());
        startActivity(intent);
        
    }
    
    /**
     * 快捷菜单跳转：打开分类商品页，或发送广播切换界面
     * 
     */
    private void mappingJump(HomeItem.ShortcutItem.Mapping map)
    {
        // A null mapping or an empty type does nothing. detailId comes from the mapping title when
        // it is all digits and stays 0 otherwise; e.g. "125" gives 125 and "12a" gives 0. A digit
        // string beyond int range, such as "3000000000", makes Integer.valueOf throw
        // NumberFormatException.
        if (map != null)
        {
            String type = map.getType();
            int detailId = 0;
            ArrayList<Integer> levels = map.getKey();
            if (!Util.isEmpty(type))
            {
                if (!TextUtils.isEmpty(map.getTitle()) && TextUtils.isDigitsOnly(map.getTitle()))
                {
                    detailId = Integer.valueOf(map.getTitle());
                }
                
                // The last key is the deepest category level. The key list must have at least one
                // element, since get(-1) on an empty list throws.
                Integer last_level = levels.get(levels.size() - 1);
                
                // Types are matched ignoring case. For supply_demand, only the top-level menus are
                // scanned; a menu whose id equals the last level and that has no sub-menus opens
                // CatalogGoodsActivity directly. Otherwise the levels and detailId are broadcast
                // as "main_catalog".
                if (type.equalsIgnoreCase("supply_demand"))
                {
                    Iterator<HomeItem.MenuItem> iterator = home.getSupplyDemand().getMenus().iterator();
                    while (iterator.hasNext())
                    {
                        HomeItem.MenuItem mi = iterator.next();
                        if (mi.getId() == last_level.intValue() && (mi.getSub() == null || mi.getSub().size() == 0))
                        {
                            Intent intent = new Intent(this, CatalogGoodsActivity.class);
                            intent.putExtra("level3Id", last_level);
                            intent.putExtra("level3Name", mi.getTitle());
                            intent.putExtra("levels", levels);
                            intent.putExtra("detailId", detailId);
                            startActivity(intent);
                            return;
                        }
                    }
                    Intent i = new Intent("main_catalog");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
                else if (type.equalsIgnoreCase("news"))
                {
                    // news, lbs and shop each send a broadcast whose action names the section,
                    // with the same levels and detailId extras. Any other type is ignored.
                    Intent i = new Intent("main_info");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
                else if (type.equalsIgnoreCase("lbs"))
                {
                    Intent i = new Intent("main_lbs");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
                else if (type.equalsIgnoreCase("shop"))
                {
                    Intent i = new Intent("main_shop");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Handles only the title_search view id by opening SearchActivity; clicks from other views
        // fall through without effect.
        switch (v.getId())
        {
            case R.id.title_search:
            {
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
            }
                break;
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Only theme 5 has the city title, so the refresh is limited to it. This picks up a new
        // Constants.LBS_CITY after the user returns from LbsAreaActivity.
        if (themeId == 5)
        {
            
            tv_title_city.setText(Constants.LBS_CITY);
        }
        // Focus goes to the ad grid. If the search box took focus instead, its focus listener
        // would open SearchActivity.
        adViewFlow.requestFocus();
    }
    
    @Override
    protected void onDestroy()
    {
        // The cycled thread is stopped here so its ticks stop posting view updates to this
        // activity.
        super.onDestroy();
        if (mSlidAdvThread != null)
        {
            mSlidAdvThread._stop();
        }
    }
    
    /***
     * 广告跳转
     * 
     * @param map
     */
    private void advmappingJump(Adv.AdMapping map)
    {
        // Routes an ad mapping by the same rules as mappingJump. It parses detailId before reading
        // the key list, and it sets Constants.IS_SANJIYEMIAN to true before the "main_catalog"
        // broadcast. A null mapping or an empty type does nothing.
        if (map != null)
        {
            String type = map.getType();
            int detailId = 0;
            if (!TextUtils.isEmpty(map.getTitle()) && TextUtils.isDigitsOnly(map.getTitle()))
            {
                detailId = Integer.valueOf(map.getTitle());
            }
            ArrayList<Integer> levels = map.getKey();
            if (!Util.isEmpty(type))
            {
                
                // The key list must hold at least one level; its last entry is the one matched
                // against the supply-demand menu ids.
                Integer last_level = levels.get(levels.size() - 1);
                
                if (type.equalsIgnoreCase("supply_demand"))
                {
                    Iterator<HomeItem.MenuItem> iterator = home.getSupplyDemand().getMenus().iterator();
                    while (iterator.hasNext())
                    {
                        HomeItem.MenuItem mi = iterator.next();
                        if (mi.getId() == last_level.intValue() && (mi.getSub() == null || mi.getSub().size() == 0))
                        {
                            Intent intent = new Intent(this, CatalogGoodsActivity.class);
                            intent.putExtra("level3Id", last_level);
                            intent.putExtra("level3Name", mi.getTitle());
                            intent.putExtra("levels", levels);
                            intent.putExtra("detailId", detailId);
                            startActivity(intent);
                            return;
                        }
                    }
                    
                    Constants.IS_SANJIYEMIAN = true;
                    Intent i = new Intent("main_catalog");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
                else if (type.equalsIgnoreCase("news"))
                {
                    Intent i = new Intent("main_info");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
                else if (type.equalsIgnoreCase("lbs"))
                {
                    Intent i = new Intent("main_lbs");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
                else if (type.equalsIgnoreCase("shop"))
                {
                    Intent i = new Intent("main_shop");
                    i.putIntegerArrayListExtra("levels", levels);
                    i.putExtra("detailId", detailId);
                    sendBroadcast(i);
                }
            }
        }
    }
    
    /**
     * Adapter that backs the banner grid with a list of Adv entries. setItems must be called
     * before it is attached, because getCount reads the list size directly.
     */
    class ListAdapter extends BaseAdapter
    {
        private Context context;
        
        private List<Adv> items;
        
        /**
         * Keeps the context, which getView uses to get the layout inflater and the window width.
         */
        public ListAdapter(Context context)
        {
            this.context = context;
        }
        
        /**
         * Stores the caller's list reference as is; every position-based method reads from it.
         */
        public void setItems(List<Adv> items)
        {
            this.items = items;
        }
        
        @Override
        public int getCount()
        {
            return items.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, which the grid passes to its item click handler.
            return position;
        }
        
        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            // A fresh row is inflated on every call and the recycled view argument is not used.
            // The image is half the window width wide and 5/24 of the window width tall; a
            // 720-pixel-wide window gives 360 by 150.
            Adv item = items.get(position);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.test_home, null);
            ImageView image = (ImageView)view.findViewById(R.id.test_home);
            ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.imageUrl, image));
            Util.measureSize(inflater.getContext(), image);
            image.setLayoutParams(new LinearLayout.LayoutParams(Util.getWindowWidth(context) / 2, (Util.getWindowWidth(context) * 5) / 24));
            // The Adv is stored as the row's tag, which the grid's item click handler reads to
            // choose between the web page and the mapping jump.
            view.setTag(getItem(position));
            return view;
        }
    }
    
    /***
     * 
     * 检测版本更新
     */
    private void checkVersion()
    {
        // The installed versionName is stored in Constants.PROTOCAL_VERSION and sent with a
        // "checkversion" action. The lookup throws NameNotFoundException if the package is not
        // found; it is caught below and printed, and no request is sent.
        try
        {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            Constants.PROTOCAL_VERSION = info.versionName;// 获得本地版本
            
            final CheckVersionAction checkVersionAction = new CheckVersionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "checkversion");
            checkVersionAction.setVerion(Constants.PROTOCAL_VERSION);// 本地版本
            checkVersionAction.setActionListener(new SoapAction.ActionListener<CheckVersionResult>()
            {
                @Override
                public void onSucceed(CheckVersionResult result)
                {
                    // The update dialog appears only when the server answers info 500 with a
                    // non-empty download URL. Any exception while showing it, as well as request
                    // errors, is swallowed without a message.
                    if (result.info == 500 && result.downloadurl != null && result.downloadurl.length() != 0)
                    {
                        try
                        {
                            showDialog(result.version, result.downloadurl);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                
                @Override
                public void onError(int resultCode)
                {
                }
            });
            ProtocolManager.getProtocolManager().submitAction(checkVersionAction);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 弹出对话框
     */
    private void showDialog(String version, final String downloadurl)
    {
        // The negative button's empty handler only lets the dialog close. The positive button
        // opens the download URL with ACTION_VIEW, which lets the system choose the app that
        // handles it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("版本信息");
        builder.setMessage("检测到最新版本 v" + version);
        builder.setNegativeButton("继续使用", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Uri uri = Uri.parse(downloadurl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // A cancelable dialog can also be dismissed with the back button, which behaves like
        // choosing to keep using the current version.
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    // 省份城市
    private void loadCity()
    {
        // cities is the list for the province currently being read. A province start tag replaces
        // it with a new list, so every city belongs to the province opened most recently.
        ArrayList<LbsAreaItem> cities = null;
        XmlResourceParser xml = this.getResources().getXml(R.xml.pod);
        // Each home screen reads the lists anew, so they are emptied first and hold no entry twice.
        Constants.PROVINCES.clear();
        Constants.CITIES.clear();
        try
        {
            // The first next call moves the parser past the start of the document, so the loop
            // starts at the first real event.
            xml.next();
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    String elementName = xml.getName();
                    if (elementName.equals("province"))
                    {
                        cities = new ArrayList<LbsAreaItem>();
                        LbsAreaItem province = new LbsAreaItem();
                        // Attributes are read by position, not by name: index 0 is taken as the id
                        // and index 1 as the name, for provinces and cities alike.
                        String pid = xml.getAttributeValue(0);
                        String name = xml.getAttributeValue(1);
                        province.setId(pid);
                        province.setName(name);
                        Constants.PROVINCES.add(province);
                        System.out.println(Constants.PROVINCES);
                    }
                    else if (elementName.equals("city"))
                    {
                        LbsAreaItem city = new LbsAreaItem();
                        String id = xml.getAttributeValue(0);
                        String name = xml.getAttributeValue(1);
                        city.setId(id);
                        city.setName(name);
                        // A city must follow a province tag. A city that comes before any province
                        // finds cities still null, and the resulting exception ends parsing with
                        // the shared lists only partly filled.
                        cities.add(city);
                        Constants.CITIES.add(city);
                        System.out.println("city: " + id + " , " + name);
                    }
                }
                else if (eventType == XmlPullParser.END_TAG)
                {
                    xml.getName().equals("province");
                }
                xml.next();
                eventType = xml.getEventType();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The parser is closed in finally, so it is released whether parsing finishes or stops
            // on an exception.
            xml.close();
        }
    }
    
}
