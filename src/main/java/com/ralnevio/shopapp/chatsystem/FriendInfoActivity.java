package com.ralnevio.shopapp.chatsystem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.chanceapp.guangjiewang.R;

public class FriendInfoActivity extends Activity implements OnClickListener {
	private ProtoPlayer.AccountAnswer ansJoin;
	private RelativeLayout top;
	private Button btn_left, btn_middle;
	private RelativeLayout ll_me_icon;
	private ImageView iv_me_icon;
	private TextView tv_name, tv_phone, tv_address, tv_sex;
	private PopupWindow popupWindow;
	private ListView lv_me;
	private Button btn_save;
	private FriendEntity friend;

	private boolean fromFriend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_layout);
		getIntentDatas();
		initViews();
		addListener();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.makefriend.broadcast");
		this.registerReceiver(makeFriendBroadcast, intentFilter);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(makeFriendBroadcast);
	}

	private void getIntentDatas() {
		friend = (FriendEntity) getIntent().getSerializableExtra("friend");
	}

	private void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		btn_left = (Button) findViewById(R.id.btn_base_title_left);
		btn_middle = (Button) findViewById(R.id.btn_base_title_middle);
		ll_me_icon = (RelativeLayout) findViewById(R.id.ll_me_icon);
		iv_me_icon = (ImageView) findViewById(R.id.iv_me_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		btn_save = (Button) findViewById(R.id.btn_save);

		//好友显示聊天，自己的资料不显示按钮，其他人显示加为好友
		LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
		btn_middle.setText("通讯录");
		if (friend.isFromfriend()) {
			btn_save.setText("聊天");
		} else if (result.id == friend.getId()) {
			btn_save.setVisibility(View.GONE);
		} else {
			btn_save.setVisibility(View.VISIBLE);
			btn_save.setText("加为好友");
		}

		btn_left.setBackgroundResource(R.drawable.btn_title_back);
		ImageLoader.getInstance().DisplayImage(
				new ImageLoader.Imager(friend.getHeadImage(), iv_me_icon));
		tv_name.setText(friend.getName());
		tv_phone.setText(friend.getPhoneNumber());
		tv_address.setText(friend.getAddress());
		tv_sex.setText(friend.getSex().trim().equalsIgnoreCase("male") ? "男"
				: "女");
	}

	private void addListener() {
		btn_save.setOnClickListener(this);
		iv_me_icon.setOnClickListener(this);
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_base_title_left:
			finish();
			break;
		case R.id.btn_camera:
			Intent intent = new Intent("android.intent.action.CAMERA_BUTTON",
					null);
			sendBroadcast(intent);
			popupWindow.dismiss();
			break;
		case R.id.btn_picture:
			Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
			pictureIntent.setType("image/*");
			startActivityForResult(pictureIntent, 0);
			popupWindow.dismiss();
			break;
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.ll_me_icon:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				View view = View.inflate(this, R.layout.me_icon, null);
				popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				popupWindow.showAtLocation(top, Gravity.BOTTOM, 0, 0);
				Button btn_camera, btn_picture, btn_cancel;
				btn_camera = (Button) view.findViewById(R.id.btn_camera);
				btn_picture = (Button) view.findViewById(R.id.btn_picture);
				btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_camera.setOnClickListener(this);
				btn_picture.setOnClickListener(this);
				btn_cancel.setOnClickListener(this);
			}
			break;
		case R.id.btn_save:
			//如果是好友则跳转到聊天界面
			if (friend.isFromfriend()) {
				Intent chatIntent = new Intent(FriendInfoActivity.this, ChatActivity.class);
				chatIntent.putExtra("fromID", friend.getId());
				chatIntent.putExtra("fromName", friend.getName());
				startActivity(chatIntent);
			} else {
				sendRequest.makeFriend(friend.getId());
			}
			break;
		default:
			break;
		}
	}

	private BroadcastReceiver makeFriendBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.makefriend.broadcast")) {
				Toast.makeText(FriendInfoActivity.this, "发送成功，等待对方回复...",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
