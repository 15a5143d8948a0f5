/*
 * Lets a logged-in member change their password. onCreate first looks for a LoginResult under
 * "isLogined" in DataCache, and without one it hands off to LoginActivity and finishes before any
 * layout is set. Submitting copies the three inputs into string fields, checks them with
 * checkState, and on success starts UpdatePwdAsy. UpdatePwdAsy sends the old and new passwords
 * with the member id as a "changepassword" action. A 500 reply clears the login state kept in
 * DataCache and shared preferences and reopens the login screen; other codes only show a toast.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.action.UpdatePwdAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.chanceapp.guangjiewang.R;

public class UpdatePwdActivity extends Activity {

	private ImageButton et_back;
	private ImageView iv_submit;
	private EditText et_oldpwd, et_newpwd,confirm_pwd;
	/**
	 * Copies of the three inputs, taken on each submit click. checkState and UpdatePwdAsy read
	 * these rather than the EditTexts.
	 */
	private String oldpwd, newpwd,confirmpwd;
	private UpdatePwdAction updatePwdAction;
	private ProgressDialog progressdialog;
	/**
	 * The cached login found in onCreate; its id is sent as userid. Inside onSucceed, the String
	 * parameter named result hides this field.
	 */
	private LoginResult result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//修改密码页面之前判断是否登录
		result=(LoginResult) DataCache.getInstance().get("isLogined");
		// Without a cached login, the layout is never inflated and initView never runs, so the
		// view fields stay null for this brief instance.
		if(result==null){
			Intent intent=new Intent(this,LoginActivity.class);
			intent.putExtra("toMemberCenter", false);
			this.startActivity(intent);
			finish();
		}else{
			setContentView(R.layout.activity_updatepwd);
			initView();
		}
		
	}

	private void initView() {
		et_back = (ImageButton) findViewById(R.id.modification_back);
		iv_submit = (ImageView) findViewById(R.id.btn_submit);
		et_oldpwd = (EditText) findViewById(R.id.old_pwd);
		et_newpwd = (EditText) findViewById(R.id.et_pwd);
		confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
		iv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldpwd = et_oldpwd.getText().toString();
				newpwd = et_newpwd.getText().toString();
				confirmpwd=confirm_pwd.getText().toString();
				switch (checkState()) {
				case 0:
					progressdialog = ProgressDialog.show(UpdatePwdActivity.this, "请稍等...",
							"密码修改中...", true);
					new UpdatePwdAsy().execute();
					break;
				case 1:
					Toast.makeText(UpdatePwdActivity.this, "请完善资料",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(UpdatePwdActivity.this, "请检查密码是否符合规格",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(UpdatePwdActivity.this, "俩次密码输入不一致",
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(UpdatePwdActivity.this, "新密码不能与原密码一致",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		et_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Returns 0 when the input may be sent, otherwise the first rule that fails: 1 if the new or
	 * confirmation password is empty, 2 if either is outside 6 to 16 characters, 3 if they differ,
	 * 4 if the new one equals the old. For example, a new password "abc12" gives 2 because its
	 * length is 5, and "abcdef" with "abcdeg" gives 3. The old password is not checked for
	 * emptiness and is sent as typed.
	 */
	private int checkState() {
		int isCheck = 0;
		if (newpwd.equals("")||confirmpwd.equals("")) {
			isCheck = 1;
		} else if (newpwd.length() < 6 ||newpwd.length() > 16|| confirmpwd.length() < 6||confirmpwd.length()>16) {
			isCheck = 2;
		} else if(!newpwd.equals(confirmpwd)){
			isCheck = 3;
		}else if(oldpwd.equals(newpwd)){
			isCheck=4;
		}
		return isCheck;
	}

	class UpdatePwdAsy extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			updatePwdAction = new UpdatePwdAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "changepassword");
			updatePwdAction.addJsonParam("old_pass", oldpwd);
			updatePwdAction.addJsonParam("new_pass", newpwd);
			updatePwdAction.addJsonParam("userid", result.id);
			updatePwdAction.setActionListener(new SoapAction.ActionListener<String>() {

				@Override
				public void onSucceed(String result) {
					// 500 means the password was changed. The other codes report server-side
					// failures, such as member not found (502) or a wrong old password (504, 505).
					// Codes outside 500 to 506 show nothing.
					int resultCode = Integer.parseInt(result);
					switch (resultCode) {
					case 500:
						Toast.makeText(UpdatePwdActivity.this, "密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();
						//保存当前登录状态为false
						sendRequest.sendLogout();
						// Login state is cleared in this order: the server logout, the DataCache
						// entry that onCreate tests, the stored user name and password, then the
						// cached personal profile.
						DataCache.getInstance().put("isLogined", null);
						SharedPreferences sharedPreference = UpdatePwdActivity.this
								.getSharedPreferences("login_data",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreference
								.edit();
						editor.putString("userName", "");
						editor.putString("userPassWord", "");
						editor.commit();
						//清除个人信息缓存
						SharedPreferences sp = UpdatePwdActivity.this.getSharedPreferences("personinfo_data", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed=sp.edit();
						ed.putBoolean("save", false);
						ed.putString("headImage", "");
						ed.putString("name", "");
						ed.putString("address", "");
						ed.putString("phone", "");
						ed.putString("sex", "");
						ed.commit();
						//广播改变登录状态
						Intent intent=new Intent("loginStateChange");
						UpdatePwdActivity.this.sendBroadcast(intent);
						
						// The same Intent is reused. It has already been broadcast with the
						// loginStateChange action, and setClass now also targets LoginActivity, so
						// the started activity receives that action too.
						intent.setClass(UpdatePwdActivity.this, LoginActivity.class);
						UpdatePwdActivity.this.startActivity(intent);
						// Finishing removes this screen, so going back from the login screen does
						// not return to it.
						UpdatePwdActivity.this.finish();
						break;
					case 501:
						Toast.makeText(UpdatePwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
						break;
					case 502:
						Toast.makeText(UpdatePwdActivity.this, "没有找到对应会员", Toast.LENGTH_SHORT).show();
						break;
					case 503:
						Toast.makeText(UpdatePwdActivity.this, "接口异常", Toast.LENGTH_SHORT).show();
						break;
					case 504: 
						Toast.makeText(UpdatePwdActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
						break;
					case 505:
						Toast.makeText(UpdatePwdActivity.this, "原密码错误", Toast.LENGTH_SHORT).show();
						break;
					case 506:
						Toast.makeText(UpdatePwdActivity.this, "原密码与新密码完全一致", Toast.LENGTH_SHORT).show();
						break;
					}
				}

				@Override
				public void onError(int errorMessageId) {
					// Error ids reuse the server codes. 501 and 503 show the same text, and ids
					// not listed, including 505, show nothing.
					switch (errorMessageId) {
					case 501:
						Toast.makeText(UpdatePwdActivity.this, "密码修改失败",
								Toast.LENGTH_SHORT).show();
						break;
					case 502:
						Toast.makeText(UpdatePwdActivity.this, "没有找到相应会员",
								Toast.LENGTH_SHORT).show();
						break;
					case 503:
						Toast.makeText(UpdatePwdActivity.this, "密码修改失败",
								Toast.LENGTH_SHORT).show();
						break;						
					case 504: 
						Toast.makeText(UpdatePwdActivity.this, "原密码不正确",
								Toast.LENGTH_SHORT).show();
						break;
					case 506: 
						Toast.makeText(UpdatePwdActivity.this, "原密码与新密码完全一致",
								Toast.LENGTH_SHORT).show();
						break;		
					}
				}
			});
			ProtocolManager.getProtocolManager().submitAction(updatePwdAction);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs once submitAction has returned and cancels the dialog shown by the submit
			// click.
			progressdialog.cancel();
			super.onPostExecute(result);
		}

	}

}
