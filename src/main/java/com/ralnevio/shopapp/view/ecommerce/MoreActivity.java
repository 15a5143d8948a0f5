/*
 * Builds the "more" or "my" account page, choosing its layout and title from Constants.INDUSTRY_ID
 * and wiring extra buttons according to the numeric application theme. A five-row menu list opens
 * other screens or runs an asynchronous version check through ProtocolManager. The login and
 * register buttons change role depending on whether DataCache holds a LoginResult under
 * "isLogined": login/register when it is absent, logout/daily sign when present. Logging out
 * broadcasts "loginStateChange", which the registered receiver turns back into a button refresh.
 * Network actions share one progress dialog field, shown by showProgress and dismissed by the
 * action callbacks or by a 6 second timer.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.chatsystem.ChatSystemFragmentActivity;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.action.CheckVersionAction;
import com.ralnevio.shopapp.protocol.action.SignAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CheckVersionResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.SignResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the shared click listener for the views registered in initViews; its onClick dispatches
 * on view id.
 */
public class MoreActivity extends Activity implements View.OnClickListener{

public static final String PUSH_NEW_ACTION = "push.news.action";
//返回
	private ImageButton ec_back;
private ListView headlineList;
private ProgressDialog mProgressDialog;
private Button btn_login;
private Button btn_regist;
/**
 * Parsed from the application theme string in initViews; the value 5 or 6 decides which extra
 * buttons get click listeners.
 */
private int themeId;
private TextView tv_title;
private LinearLayout ll_updatepwd,ll_myCollection,ll_myorder;
private Button btn_my_credits,btn_my_card,my_voucher,ll_mycart;

/**
 * Created once in initViews with its result listener and reused for every sign tap, with only the
 * user id reset before each submit.
 */
private SignAction signAction;
/**
 * Refreshes the login and register buttons whenever "loginStateChange" is broadcast; it is
 * registered in initViews and unregistered in onDestroy.
 */
private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("loginStateChange".equals(action)){
			loginStateChange();
		}
	}
	
};
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Industry 35 loads ec_baigei_main and is titled "我的"; every other industry loads ec_main_more
	// titled "更多".
	switch (Constants.INDUSTRY_ID) {
	case 35:
		setContentView(R.layout.ec_baigei_main);
		tv_title = (TextView) findViewById(R.id.ec_title);
		if (Constants.INDUSTRY_ID != 35) {
			tv_title.setText("更多");
		} else {
			tv_title.setText("我的");
		}
		break;

	default:
		setContentView(R.layout.ec_main_more);
		tv_title = (TextView) findViewById(R.id.ec_title);
		tv_title.setText("更多");
		break;
	}
// Both layouts must contain btn_shoppingunit and ll_more, since the lookups are used without a
// null check.
findViewById(R.id.btn_shoppingunit).setVisibility(View.VISIBLE);

findViewById(R.id.ll_more).requestFocus();
// Must run after setContentView, because it looks up views in the chosen layout and registers the
// login broadcast receiver.
initViews();

// imageIds and names are parallel arrays: index i pairs an icon with its label, and the loop runs
// to imageIds.length, so names must be at least as long.
int[] imageIds = {R.drawable.more_notification_message,R.drawable.more_contacts_us,R.drawable.more_leave_comments,R.drawable.more_blog_setting,R.drawable.more_versions_info};
String[] names = {"通知消息","关于我们","在线反馈","基本设置","版本信息"};
headlineList = (ListView)findViewById(R.id.lv_more);
// A layout without lv_more simply gets no menu list.
if(headlineList !=null)
{
  List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
  for (int i = 0; i < imageIds.length; i++) {
    Map<String, Object> Item = new HashMap<String, Object>();
    Item.put("image", imageIds[i]);
    Item.put("text", names[i]);
    listItems.add(Item);
  }
  // The "image" key fills the row's ImageView and "text" fills its TextView.
  SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.more_listview_item, new String[] {"image","text" }, new int[] {R.id.imv_more_listview_item, R.id.tv_more_listview_item });

  headlineList .setAdapter(adapter);
  Util.setListViewHeightBasedOnChildren(headlineList);
  headlineList.setOnItemClickListener(new AdapterView.OnItemClickListener()
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      // The tapped row's position matches the order of names above.
      switch(position)
      {
        case 0:
          Intent intent = new Intent(MoreActivity.this,NotificationActivity.class);
          MoreActivity.this.startActivity(intent);
          break;
        case 1:
          Intent aboutIntent = new Intent(MoreActivity.this,AboutActivity.class);
          MoreActivity.this.startActivity(aboutIntent);
          break;
        case 2:
          Intent feedbackIntent = new Intent(MoreActivity.this,FeedBackActivity.class);
          MoreActivity.this.startActivity(feedbackIntent);
          break;
        case 3:
          Intent authPageIntent = new Intent(MoreActivity.this,AuthPageActivity.class);
          MoreActivity.this.startActivity(authPageIntent);
          break;
        case 4:
          // Shows the progress dialog, stores the installed versionName in
          // Constants.PROTOCAL_VERSION and sends it with a "checkversion" action; the reply
          // arrives in the listener below.
          MoreActivity.this.showProgress(R.string.checking);
          Constants.PROTOCAL_VERSION = getVersion();
            CheckVersionAction checkVersionAction = new CheckVersionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "checkversion");
            checkVersionAction.setVerion(Constants.PROTOCAL_VERSION);
            //设置回调接口
            checkVersionAction.setActionListener(new SoapAction.ActionListener<CheckVersionResult>() {

              @Override
              public void onSucceed(CheckVersionResult result) {
                // Code 501 shows the server message; code 500 with a non-empty downloadurl offers
                // the update dialog; any other code, or 500 with an empty url, shows nothing and
                // only closes the progress dialog.
                if(result.info==501){
                  showDialog(result.msg);
                }else if(result.info==500){
                  if(result.downloadurl==null||result.downloadurl.length()==0){
                  }else{
                    try{
                      showDialog(result.version, result.downloadurl);
                    }catch(Exception e){}
                  }
                }
                // The 6 second timer from showProgress may already have closed the dialog, so it
                // is dismissed only while still showing.
                if(null!= MoreActivity.this.mProgressDialog && MoreActivity.this.mProgressDialog.isShowing()){
                  MoreActivity.this.mProgressDialog.dismiss();
                }
              }

              @Override
              public void onError(int resultCode) {
                Toast.makeText(MoreActivity.this, "检查失败，稍候重试！", Toast.LENGTH_SHORT).show();
                if(null!= MoreActivity.this.mProgressDialog && MoreActivity.this.mProgressDialog.isShowing()){
                  MoreActivity.this.mProgressDialog.dismiss();
                }
              }
            });

            //提交到协议管理器
            ProtocolManager.getProtocolManager().submitAction(checkVersionAction);
          break;
        default:break;
      }
    }
  });
}  

}

/**
 * Registers the login-state receiver, looks up buttons and attaches click listeners, then builds
 * the sign action and sets the initial login button state.
 */
private void initViews(){
	String theme = WiseSiteApplication.getContext().getWiseTheme();
	// Integer.valueOf throws NumberFormatException when the theme string is not numeric, which
	// would abort onCreate.
	themeId = Integer.valueOf(theme);
	/*********************动态注册广播接收者的相关操作*************************/
	// 动态注册广播接收者，监听登录状态变化
	
	   
	      /** 定义IntentFilter对象 */
	      IntentFilter filter = new IntentFilter("loginStateChange");

	      /** 注册Broadcast Receiver */
	      registerReceiver(loginStateReceiver, filter);
	    
	ec_back = (ImageButton) findViewById(R.id.ec_back);
	ec_back.setBackgroundResource(R.drawable.btn_title_chat_selector);
	ec_back.setOnClickListener(this);
    findViewById(R.id.ll_my_catagory_updatapwd).setOnClickListener(this);
	btn_my_credits = (Button) findViewById(R.id.my_credits);
	btn_my_card = (Button) findViewById(R.id.my_card);
	findViewById(R.id.btn_shoppingunit).setOnClickListener(this);
	ll_myorder = (LinearLayout) findViewById(R.id.ll_myorder);
	ll_mycart = (Button) findViewById(R.id.ll_mycart);
	
	// The shop and category collection rows are wired for every theme; theme 6 registers the same
	// listener on them again.
	findViewById(R.id.ll_my_shop_collection).setOnClickListener(this);
	findViewById(R.id.ll_my_catagory_collection).setOnClickListener(this);
	// Theme 5 with industry 35 wires my_card, ll_myorder and ll_mycart; theme 5 in other
	// industries and theme 6 wire my_order, my_car and ll_my_info_collection; other themes keep
	// only the common listeners.
	switch (themeId) {
	case 5:
		if (Constants.INDUSTRY_ID != 35) {
			findViewById(R.id.my_order).setOnClickListener(this);
			findViewById(R.id.my_car).setOnClickListener(this);
			findViewById(R.id.ll_my_info_collection).setOnClickListener(this);
		} else {
			findViewById(R.id.my_card).setOnClickListener(this);
			ll_myorder.setOnClickListener(this);
			ll_mycart.setOnClickListener(this);
		}
		break;
	case 6:
		findViewById(R.id.my_order).setOnClickListener(this);
		findViewById(R.id.my_car).setOnClickListener(this);
		findViewById(R.id.ll_my_shop_collection).setOnClickListener(this);
		findViewById(R.id.ll_my_info_collection).setOnClickListener(this);
		findViewById(R.id.ll_my_catagory_collection).setOnClickListener(this);
		break;

	default:
		break;
	}
	
	findViewById(R.id.my_credits).setOnClickListener(this);
	btn_regist = (Button) findViewById(R.id.ec_me_regist);
	btn_login = (Button) findViewById(R.id.ec_me_login);
	signAction = new SignAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "sign");
	//设置回调接口
	signAction.setActionListener(new SoapAction.ActionListener<SignResult>() {
    @Override
    public void onSucceed(SignResult result) {
      // flag 1 means the sign succeeded; e.g. addCredicts "5" shows "领取了5积分", or "领取了5白金币" for
      // industry 35, while an empty addCredicts shows no toast. Any other flag shows the server's
      // msg.
      if(result.flag==1) {
        if(result.addCredicts==null||result.addCredicts.length()==0) {
          
        }else {
          String tishi=null;
          if(Constants.INDUSTRY_ID==35) {
            tishi = "白金币";
          }else {
            tishi = "积分";
          }
          Toast.makeText(MoreActivity.this, "领取了"+result.addCredicts+tishi,Toast.LENGTH_SHORT).show();
        }
      }else {
        Toast.makeText(MoreActivity.this, result.msg,Toast.LENGTH_SHORT).show();
      }
      if(null!= MoreActivity.this.mProgressDialog && MoreActivity.this.mProgressDialog.isShowing()){
        MoreActivity.this.mProgressDialog.dismiss();
      }
    }

    @Override
    public void onError(int resultCode) {
        if(null!=MoreActivity.this.mProgressDialog && MoreActivity.this.mProgressDialog.isShowing()){
          MoreActivity.this.mProgressDialog.dismiss();
        }
    }
});
	// Depends on btn_login and btn_regist being assigned above, since it sets their backgrounds
	// and listeners directly.
	loginStateChange();
}
@Override
protected void onResume() {
	super.onResume();
}
@Override
protected void onDestroy() {
	super.onDestroy();
	// Pairs with registerReceiver in initViews, so the receiver lives exactly as long as the
	// activity.
	unregisterReceiver(loginStateReceiver);
}


/** 
 * 获得版本号
 * @return
 */
public String getVersion(){
  // When the package lookup fails, this fallback text is returned and is what the version check
  // then sends as the version.
  String version="未检测到版本信息！";
  try{
    PackageManager manager = getPackageManager();

    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

    version = info.versionName;
  }catch(Exception ex){
    ex.printStackTrace();
  }
  return version;
}
/**
 * Information-only dialog for the server message; its button just closes it.
 */
private void showDialog(String message){
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setIcon(android.R.drawable.ic_dialog_info);
  builder.setTitle("版本信息");
  builder.setMessage(message);
  builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  });
  builder.setCancelable(true);
    AlertDialog dialog = builder.create();
    dialog.show();
}
/**
 * Offers the update: "继续使用" closes the dialog and "立即更新" opens downloadurl with an ACTION_VIEW
 * intent, leaving the handling to whichever app takes the link.
 */
private void showDialog(String version,final String downloadurl){
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setIcon(android.R.drawable.ic_dialog_alert);
  builder.setTitle("版本信息");
  builder.setMessage("检测到最新版本 v" + version);
  builder.setNegativeButton("继续使用", new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  });
  builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse(downloadurl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
  });
  builder.setCancelable(true);
    AlertDialog dialog = builder.create();
    dialog.show();
}
/**
 * Creates the dialog on first use and reuses it later; if it is already showing, its message is
 * left unchanged.
 */
protected void showProgress(int resId) {
    if (null == this.mProgressDialog) {
      this.mProgressDialog = ProgressDialog.show(this, null,
          this.getString(resId));
    } else if (!this.mProgressDialog.isShowing()) {
      this.mProgressDialog.setMessage(this.getString(resId));
      this.mProgressDialog.show();
    }
    //超时取消dialog,防止页面被锁定
    new Handler().postDelayed(new Runnable() {
      public void run() {
        try {
            MoreActivity.this.mProgressDialog.dismiss();
        }catch (Exception e) {
            
        }
      }
    }, 6000L);
}

@Override
public void onClick(View v) {
	// Every click is gated on login: with no cached LoginResult, any registered view, the back
	// button included, opens LoginActivity instead of its target.
	LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
	if (result==null) {
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	} else {
	switch (v.getId()) {
	case R.id.my_card:
		Intent intent = new Intent(this,bangzhuka.class);
		if (result != null) {
			intent.putExtra("userid", result.id);
		}
		startActivity(intent);
		break;
	case R.id.my_credits:
		Intent intentCredits = new Intent(this,MyCreditsActivity.class);
		if (result != null) {
			intentCredits.putExtra("userid", result.id);
		}
		startActivity(intentCredits);
		break;
	case R.id.ll_mycart:
	  Intent baigei_cart = new Intent(this,CartActivity.class);
    startActivity(baigei_cart);
	  
	  break;
	case R.id.ll_myorder:
	  Intent baigei_orders = new Intent(this,MyOrdersActivity.class);
    startActivity(baigei_orders);
	  break;
	case R.id.ll_my_shop_collection:
		Intent intentProduct = new Intent(this,ReferActivity.class);
		// The "intent.collector" extra tells ReferActivity which list to open: 3 for the shop row,
		// 1 for the category row and 0 for the info row.
		intentProduct.putExtra("intent.collector", 3);
		startActivity(intentProduct);
		break;
	case R.id.ll_my_catagory_collection:
		Intent intentCatagory = new Intent(this,ReferActivity.class);
		intentCatagory.putExtra("intent.collector", 1);
		startActivity(intentCatagory);
		break;
		
	case R.id.ll_my_catagory_updatapwd:
		Intent updatepwd_intent = new Intent(this,UpdatePwdActivity.class);
		
		startActivity(updatepwd_intent);
		break;
	// The title back button opens ChatSystemFragmentActivity rather than finishing this activity.
	case R.id.ec_back://返回键
		Intent intentChat = new Intent(this,
				ChatSystemFragmentActivity.class);
		startActivity(intentChat);
		break;
	
	case R.id.my_order:
		Intent orders = new Intent(this,MyOrdersActivity.class);
		startActivity(orders);
		break;
	case R.id.my_car:
		Intent intentcart = new Intent(this,CartActivity.class);
		startActivity(intentcart);
		break;
	case R.id.ll_my_info_collection:
		Intent intentInfo = new Intent(this,ReferActivity.class);
		intentInfo.putExtra("intent.collector", 0);
		startActivity(intentInfo);
		break;
	case R.id.btn_shoppingunit:
	  Intent intentShoppingunit = new Intent(this,ShoppinggunitActivity.class);
    startActivity(intentShoppingunit);
	  break ;
		default:
		break;
	}
	}
}
private void showDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("该功能暂未开放，敬请期待！");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
    });
    builder.setCancelable(true);
      AlertDialog dialog = builder.create();
      dialog.show();
  }
/**
 * Reads the cached LoginResult to pick the button roles: absent gives login and register buttons,
 * present gives logout and sign buttons. Each call replaces the previous listeners.
 */
private void loginStateChange(){
	if (DataCache.getInstance().get("isLogined") == null) {
		btn_login.setBackgroundResource(R.drawable.ec_login_btn_1);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
				// Both logged-out buttons open LoginActivity with toMemberCenter false; the
				// register button also sets toRegist true.
				intent.putExtra("toMemberCenter", false);
				startActivity(intent);
			}
		});
		btn_regist.setBackgroundResource(R.drawable.ec_register_btn_1);
		btn_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
				intent.putExtra("toMemberCenter", false);
                intent.putExtra("toRegist", true);
				startActivity(intent);
			}
		});
	} else {
		// Once logged in, the login button becomes a logout button and the register button becomes
		// the daily sign button.
		btn_login.setBackgroundResource(R.drawable.ec_logout_btn);
        btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout leaves the chat server, clears the cached LoginResult and overwrites the
				// stored login and profile fields with empty strings. The broadcast below reaches
				// loginStateReceiver, which sets these buttons back to the logged-out state.
				sendRequest.sendLogout();
				DataCache.getInstance().put("isLogined", null);
				SharedPreferences sharedPreference = getSharedPreferences("login_data", MODE_PRIVATE);
		   		SharedPreferences.Editor editor = sharedPreference.edit();
		   		editor.putString("userName", "");
		   		editor.putString("userPassWord", "");

		   		editor.commit();
				
				SharedPreferences sp = getSharedPreferences("personinfo_data", MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				
	   			ed.putBoolean("save",false);
	   			ed.putString("headImage", "");
	   			ed.putString("name", "");
	   			ed.putString("address", "");
	   			ed.putString("phone", "");
	   			ed.putString("sex", "");
	   			ed.commit();
		   		
				Intent intent = new Intent("loginStateChange");
				sendBroadcast(intent);
			}
		});
		btn_regist.setBackgroundResource(R.drawable.ec_sign_btn);
		btn_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  // Reads the cached LoginResult again on each tap and sends its id as a string with
			  // the shared signAction; the reply is handled by the listener set in initViews.
			  MoreActivity.this.showProgress(R.string.sign);
			  LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
			  MoreActivity.this.signAction.setUserId(String.valueOf(result.id));
			  //提交到协议管理器
			    ProtocolManager.getProtocolManager().submitAction(MoreActivity.this.signAction);
			}
		});
	}
}
/**
 * Sizes a view to a quarter of the screen width less 18 pixels, with height 40 pixels more; e.g. a
 * 1080 pixel wide display gives (1080 - 18) / 4 = 265 after integer division and a height of 305.
 * The view must already have layout params.
 */
public static void measureSize(Context context, View v) {
  WindowManager wm = (WindowManager) context
      .getSystemService(Context.WINDOW_SERVICE);
  int width = wm.getDefaultDisplay().getWidth();
  ViewGroup.LayoutParams lp = v.getLayoutParams();
  lp.width = (width - 18) / 4;
  lp.height = lp.width + 40;
  v.requestLayout();
}


}
