/*
 * Drives the member login screen: it validates and submits a login or registration request, reacts
 * to the server's answer, and switches between the login form, the logged-in member panel and the
 * registration form. It swaps layouts by calling setContentView, so every switch must bind the
 * click listeners again, which onCreate, onClick and toLogin each do. A successful login is kept
 * in DataCache under "isLogined", which initUi reads to choose the visible panel. The login also
 * goes to the "login_data" preferences, which logout blanks. showProgress shows one shared dialog
 * that the action listeners dismiss, with a 6-second timer as a fallback.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.chatsystem.ChatSystemFragmentActivity;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.action.LoginAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.MD5;
import com.chanceapp.guangjiewang.R;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Created on the first showProgress call and then reused, so the listeners' isShowing checks
	 * assume showProgress ran before the request was submitted.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Reused for every registration attempt; reginstUser sets its fields and listener again each
	 * time before submitting it.
	 */
	private LoginAction mReginstAction;
	/**
	 * Built once in onCreate with its listener attached; the login button only updates its user
	 * name and password before resubmitting it.
	 */
	private LoginAction mLgoinAction;
	private boolean sinaWeiboLogined;
	private boolean qqWeiboLogined;
	/**
	 * Copies of the View constants, used by initUi and logout to switch between the login_pre and
	 * login_after panels.
	 */
	private int GONE = View.GONE;
	private int VISIBLE = View.VISIBLE;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message 10000 is handled, and it only prints a line to standard error.
			case 10000:
				System.err.println("..private Handler mHandler = new Handler()..");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Read from the launching intent; when true, onCreate clicks the register button itself so the
	 * registration form opens at once.
	 */
	private boolean toRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_login);
		// Decides what a successful login does: stay here and show the member panel (true) or open
		// the chat screen and close this one (false).
		boolean toMemberCenter = getIntent().getBooleanExtra("toMemberCenter",
				false);
		toRegist = getIntent().getBooleanExtra("toRegist", false);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.member_login);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.member_refer).setOnClickListener(this);
		if(!WiseSiteApplication.getContext().isEnablePay()){
			findViewById(R.id.member_cart).setVisibility(View.GONE);
			findViewById(R.id.member_orders).setVisibility(View.GONE);
		}
		findViewById(R.id.member_cart).setOnClickListener(this);
		findViewById(R.id.member_orders).setOnClickListener(this);
		findViewById(R.id.member_shop).setOnClickListener(this);
		findViewById(R.id.member_product).setOnClickListener(this);
		findViewById(R.id.member_logout_btn).setOnClickListener(this);
		
		if(!WiseSiteApplication.getContext().isEnablePay()){
			findViewById(R.id.member_cart).setVisibility(View.GONE);
			findViewById(R.id.member_orders).setVisibility(View.GONE);
		}
		mReginstAction = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "register");
		// 判断是否登录
		initUi();
		mLgoinAction = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "chklogin");
		mLgoinAction.setActionListener(new SoapAction.ActionListener<LoginResult>() {
			@Override
			public void onSucceed(LoginResult result) {
				if (result.flag == 1) {
					// The login counts as stored only when flag is 1 and info is exactly "500";
					// any other info with flag 1 shows the server's message in a short toast.
					if (result.info.equals("500")) {
						DataCache.getInstance().put("isLogined", result);
						SharedPreferences sharedPreference = getSharedPreferences(
								"login_data", Context.MODE_PRIVATE);
						Editor editor = sharedPreference.edit();
						// Reads the login fields again instead of the values sent, so the saved
						// name matches only if the fields were not edited while the request ran.
						editor.putString(
								"userName",
								((EditText) findViewById(R.id.loginname_l))
										.getText().toString().trim());
						editor.putString(
								"userPassWord",
								MD5.md5(((EditText) findViewById(R.id.password_l))
										.getText().toString().trim()));
						editor.commit();
						if (!toMemberCenter) {
							Intent intent = new Intent(getApplication(),
									ChatSystemFragmentActivity.class);
							startActivity(intent);
							finish();
						} else {
							// Staying here, initUi reads the result just cached and swaps to the
							// member panel with the user's name, level and portrait.
							initUi();
						}
						// The broadcast and the two sendRequest calls run in both branches, after
						// the screen change has been started.
						Intent intent = new Intent("loginStateChange");
						sendBroadcast(intent);
						sendRequest.sendJoin();
						sendRequest.getForumBBS(0);
					} else {
						Toast.makeText(LoginActivity.this, result.msg,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, result.msg,
							Toast.LENGTH_LONG).show();
				}

				// The dialog is dismissed after every outcome; onError does the same before
				// showing a timeout toast.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onError(int reason) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, R.string.connection_timeout,
						Toast.LENGTH_LONG).show();
			}
		});
		// Placed after all listeners are bound, so the simulated click reaches onClick and swaps
		// to the registration layout.
		if (toRegist) {
			Button btn = (Button) findViewById(R.id.register);
			btn.performClick();
		}
	}

	public void initUi() {

		LoginResult info = (LoginResult) DataCache.getInstance().get(
				"isLogined");
		// A cached result with id 0 counts as not logged in, so the login form stays visible; with
		// no cached result the layout is also left unchanged.
		if (info != null && info.id != 0) {
			findViewById(R.id.login_pre).setVisibility(GONE);
			findViewById(R.id.login_after).setVisibility(VISIBLE);
			// The portrait is loaded only for a non-empty URL, so the user_face view keeps its
			// layout image otherwise.
			if (!TextUtils.isEmpty(info.portraitImageUrl)) {
				ImageLoader.getInstance().DisplayImage(
						new ImageLoader.Imager(info.portraitImageUrl,
								(ImageView) findViewById(R.id.user_face), 0, 0));
			}
			((TextView) findViewById(R.id.ec_title))
					.setText(R.string.member_center);
			((TextView) findViewById(R.id.user_name)).setText(info.nickname);
			((TextView) findViewById(R.id.user_level)).setText(info.levelNmae);
		}
	}

	/**
	 * Reads the registration form, validates it in order and submits mReginstAction only if every
	 * check passes; each failed check shows a toast and stops.
	 */
	private void reginstUser() {
		String username = ((EditText) findViewById(R.id.loginname)).getText()
				.toString();
		String password = ((EditText) findViewById(R.id.password)).getText()
				.toString();
		String confirm = ((EditText) findViewById(R.id.confirmpassword))
				.getText().toString();
		String introducer = ((EditText) findViewById(R.id.introducer))
				.getText().toString();
		// Rejects any length other than 11, so "1234567890" (10 characters) fails here, while
		// "1234567890a" passes this check and fails the digits-only check below.
		if (TextUtils.isEmpty(username) || username.length() != 11) {
			Toast.makeText(this, "账号必须是11位数字", Toast.LENGTH_LONG).show();
			return;
		}
		if (!username.matches("[0-9]*")) {
			Toast.makeText(this, "账号需要是手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		// Requires at least 6 characters, all ASCII letters or digits: "abc12" fails on length and
		// "abc12!" fails on the pattern.
		if (password.length() < 6 || !password.matches("[a-zA-Z0-9]*")) {
			Toast.makeText(this, "密码需要6-20个英文字母或数字", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (password.equals(confirm)) {
			showProgress(R.string.regist);
			// The device's ANDROID_ID is sent as the UUID along with the form fields.
			String android_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			mReginstAction.setUserName(username);
			mReginstAction.setPassword(password);
			mReginstAction.setIntroducer(introducer);
			mReginstAction.setUUID(android_id);
			// The listener is replaced on each valid attempt; success shows a toast and returns to
			// the login layout through toLogin.
			mReginstAction.setActionListener(new SoapAction.ActionListener<LoginResult>() {

				@Override
				public void onSucceed(LoginResult result) {
					if (result.flag == 1) {
						Toast.makeText(LoginActivity.this, "注册成功",
								Toast.LENGTH_LONG).show();
						toLogin();
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} else {
						Toast.makeText(LoginActivity.this, result.msg,
								Toast.LENGTH_LONG).show();
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				}

				@Override
				public void onError(int reason) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Toast.makeText(LoginActivity.this, R.string.connection_timeout,
							Toast.LENGTH_LONG).show();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(mReginstAction);
		} else {
			Toast.makeText(this, "密码输入不同", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Empty trimmed fields stop the click before anything is submitted; otherwise the dialog
		// opens, the request is sent and the keyboard is hidden.
		case R.id.login:
			String usernameStr = ((EditText) findViewById(R.id.loginname_l))
					.getText().toString().trim();
			String passwordStr = ((EditText) findViewById(R.id.password_l))
					.getText().toString().trim();
			if (usernameStr == null || usernameStr.length() == 0
					|| passwordStr == null || passwordStr.length() == 0) {
				Toast.makeText(this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			mLgoinAction.setUserName(usernameStr);
			mLgoinAction.setPassword(passwordStr);
			showProgress(R.string.login);
			ProtocolManager.getProtocolManager().submitAction(mLgoinAction);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.register:
			// Replacing the layout drops the login views, so only the registration form's three
			// buttons are bound here.
			setContentView(R.layout.ec_more_register);
			findViewById(R.id.haveaccount).setOnClickListener(this);
			findViewById(R.id.finished).setOnClickListener(this);
			findViewById(R.id.ec_back_reg).setOnClickListener(this);
			break;
		case R.id.member_product:
			// These three member entries open ReferActivity and differ only in the
			// "intent.collector" extra (1, 3 or 0).
			Intent intentproduct = new Intent(this, ReferActivity.class);
			intentproduct.putExtra("intent.collector", 1);
			startActivity(intentproduct);
			break;
		case R.id.member_shop:
			Intent intentshop = new Intent(this, ReferActivity.class);
			intentshop.putExtra("intent.collector", 3);
			startActivity(intentshop);
			break;
		case R.id.member_refer:
			Intent intentrefer = new Intent(this, ReferActivity.class);
			intentrefer.putExtra("intent.collector", 0);
			startActivity(intentrefer);
			break;
		case R.id.member_cart: {
			Intent cart = new Intent(this, CartActivity.class);
			startActivity(cart);
		}
			break;
		case R.id.member_orders: {
			Intent orders = new Intent(this, MyOrdersActivity.class);
			startActivity(orders);

		}
			break;
		case R.id.finished:
			// The keyboard is hidden whether or not validation passed; the try block drops any
			// exception this raises.
			reginstUser();
			try {
				InputMethodManager inputRegManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputRegManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}

			break;
		case R.id.haveaccount:
			// Returns to the login layout inside this activity, whereas ec_back_reg closes the
			// activity.
			toLogin();
			break;
		case R.id.ec_back:
			try {
				InputMethodManager inputRegManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputRegManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			finish();
			break;
		case R.id.ec_back_reg:
			try {
				InputMethodManager inputRegManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputRegManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			finish();
			break;
		case R.id.member_logout_btn:
			// Logout notifies through sendRequest, clears the cached result so initUi shows the
			// login form, and blanks the stored credentials and the "personinfo_data" profile
			// values.
			sendRequest.sendLogout();
			DataCache.getInstance().put("isLogined", null);
			findViewById(R.id.login_pre).setVisibility(VISIBLE);
			findViewById(R.id.login_after).setVisibility(GONE);
			((EditText) findViewById(R.id.password_l)).setText("");
			SharedPreferences sharedPreference = getSharedPreferences("login_data",
					Context.MODE_PRIVATE);
			Editor editor = sharedPreference.edit();
			editor.putString("userName", "");
			editor.putString("userPassWord", "");
			editor.commit();
			SharedPreferences sp = getSharedPreferences("personinfo_data",
					Context.MODE_PRIVATE);
			Editor ed = sp.edit();
			ed.putBoolean("save", false);
			ed.putString("headImage", "");
			ed.putString("name", "");
			ed.putString("address", "");
			ed.putString("phone", "");
			ed.putString("sex", "");
			ed.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the login layout after registration and binds the same listeners as onCreate,
	 * except that it does not call initUi or run the intent-driven steps.
	 */
	private void toLogin() {
		setContentView(R.layout.ec_more_login);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.member_refer).setOnClickListener(this);
		findViewById(R.id.member_cart).setOnClickListener(this);
		findViewById(R.id.member_orders).setOnClickListener(this);
		if(!WiseSiteApplication.getContext().isEnablePay()){
			findViewById(R.id.member_cart).setVisibility(View.GONE);
			findViewById(R.id.member_orders).setVisibility(View.GONE);
		}
		findViewById(R.id.member_shop).setOnClickListener(this);
		findViewById(R.id.member_product).setOnClickListener(this);
		findViewById(R.id.member_logout_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.member_login);
		findViewById(R.id.ec_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A second call while the dialog is showing leaves its message unchanged, but each call still
	 * posts its own delayed dismiss.
	 */
	protected void showProgress(int resId) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(resId));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(resId));
			mProgressDialog.show();
		}
		// The dialog is closed after 6000 ms even if the request has not answered; the try block
		// drops any exception from that dismiss.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
