/*
 * Sends the trimmed search text as a searchActor request and receives the answer as a broadcast.
 * The receiver, registered in onCreate and removed in onDestroy, turns each returned actor into a
 * FriendEntity and shows only the names in the list. The entity list and the name list are filled
 * in the same order, so a tapped row's position picks its FriendEntity.
 */
package com.ralnevio.shopapp.chatsystem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找用户：按昵称、帐号或ID查找，点击结果打开其资料（FriendInfoActivity）
 */
public class CheckFriendActivity extends Activity implements View.OnClickListener {

	private EditText et_check_friend;
	private ListView lv_check_friend;
	private List<FriendEntity> friendList = new ArrayList<FriendEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_friend);
		Button btn_left = (Button) findViewById(R.id.btn_base_second_chatsystem_title_left);
		((Button) findViewById(R.id.btn_base_second_chatsystem_title_middle)).setText("查找好友");
		et_check_friend = (EditText) findViewById(R.id.et_check_friend);
		lv_check_friend = (ListView) findViewById(R.id.lv_check_friend);
		btn_left.setOnClickListener(this);
		findViewById(R.id.btn_check_friend).setOnClickListener(this);
		lv_check_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CheckFriendActivity.this, FriendInfoActivity.class);
				// FriendEntity is Serializable, so it goes into the extra whole; the position
				// matches because friendList and the adapter's names were filled together.
				intent.putExtra("friend", friendList.get(position));
				startActivity(intent);
			}
		});
		registerReceiver(checkFriendReceiver, new IntentFilter("com.checkfriend.broadcast"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(checkFriendReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_base_second_chatsystem_title_left:
			finish();
			break;
		case R.id.btn_check_friend:
			String keyword = et_check_friend.getText().toString().trim();
			// Blank input, including input of only spaces, is rejected before any request is sent.
			if (keyword.length() == 0) {
				Toast.makeText(this, "请输入要查找的内容", Toast.LENGTH_SHORT).show();
			} else {
				sendRequest.searchActor(keyword);
			}
			break;
		}
	}

	private BroadcastReceiver checkFriendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProtoPlayer.ActorListAnswer answer = (ProtoPlayer.ActorListAnswer) intent.getSerializableExtra("package");
			// A fresh list replaces the old one instead of being cleared, so each answer shows
			// only its own results.
			friendList = new ArrayList<FriendEntity>();
			List<String> names = new ArrayList<String>();
			for (ProtoPlayer.Actor item : answer.getActorListList()) {
				FriendEntity friend = new FriendEntity();
				friend.setId(item.getId());
				friend.setHeadImage(item.getHeadImage());
				friend.setName(item.getName());
				friend.setAddress(item.getAddress());
				friend.setPhoneNumber(item.getPhoneNumber());
				// Sex is stored as the text of whatever getSex returns, trimmed.
				friend.setSex(String.valueOf(item.getSex()).trim());
				// 已在通讯录中的是好友
				friend.setFromfriend(WiseSiteApplication.getContext().FRIEND_MAP.containsKey(item.getId()));
				friendList.add(friend);
				names.add(item.getName());
			}
			// An empty answer still sets a new adapter, which clears the previous results from the
			// list.
			if (names.size() == 0) {
				Toast.makeText(CheckFriendActivity.this, "没有找到该用户", Toast.LENGTH_SHORT).show();
			}
			lv_check_friend.setAdapter(new ArrayAdapter<String>(CheckFriendActivity.this,
					R.layout.addresslist_listview_item, R.id.tv_addresslist_name, names));
		}
	};
}
