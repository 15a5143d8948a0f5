/*
 * Hosts three tab fragments in one container, plus a badge with the total unread count. showTab
 * creates a tab's fragment on first use and afterwards only hides and shows it, tracking the
 * visible tab in current. The badge is recomputed from the chat database on resume and whenever
 * one of the two registered broadcasts arrives. The receiver is unregistered in onDestroy.
 */
package com.ralnevio.shopapp.chatsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.chanceapp.guangjiewang.R;

/**
 * 聊天主界面：消息 / 通讯录 / 我 三个标签页，消息标签上显示未读条数
 */
public class ChatSystemFragmentActivity extends FragmentActivity implements View.OnClickListener {

	private Fragment[] fragments = new Fragment[3];
	private TextView[] tabs = new TextView[3];
	private TextView tv_unread;
	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide or uncolour.
	 */
	private int current = -1;

	// 未读条数变化或收到聊天消息时刷新消息标签
	private BroadcastReceiver readCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatsystem_main);
		tabs[0] = (TextView) findViewById(R.id.tab_news);
		tabs[1] = (TextView) findViewById(R.id.tab_address);
		tabs[2] = (TextView) findViewById(R.id.tab_me);
		tv_unread = (TextView) findViewById(R.id.tab_news_unread);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		IntentFilter filter = new IntentFilter("com.chat_changeread.broadcast");
		filter.addAction("com.push_chat_content.broadcast");
		registerReceiver(readCountReceiver, filter);
		showTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUnread();
		if (current == 1) {
			sendRequest.getFriends(); // 通讯录回到前台时重新获取好友
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(readCountReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_news:
			showTab(0);
			break;
		case R.id.tab_address:
			showTab(1);
			break;
		case R.id.tab_me:
			showTab(2);
			break;
		}
	}

	// 标签页第一次打开时才创建，之后只显示/隐藏
	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
			// The old tab's colour is reset before the new one is coloured, so only the current
			// tab looks selected.
			tabs[current].setTextColor(getResources().getColor(R.color.share_tab_normal));
		}
		if (fragments[index] == null) {
			if (index == 0) {
				fragments[index] = new NewsActivity();
			} else if (index == 1) {
				fragments[index] = new AddressListActivity();
			} else {
				fragments[index] = new PersonInfoActivity();
			}
			ft.add(R.id.chatsystem_container, fragments[index]);
		} else {
			ft.show(fragments[index]);
			// Coming back to the contacts tab asks the server for friends again; when the fragment
			// is first created, no request is sent from here.
			if (index == 1) {
				sendRequest.getFriends();
			}
		}
		ft.commit();
		tabs[index].setTextColor(getResources().getColor(R.color.share_tab_selected));
		current = index;
	}

	private void showUnread() {
		int count = 0;
		// The total is the sum of read_count over every stored conversation, read again on each
		// call.
		for (ChatMsgEntity chat : ChatMsgDb.getAllChatMsgEntity()) {
			count += chat.getRead_count();
		}
		if (count > 0) {
			tv_unread.setVisibility(View.VISIBLE);
			// For example, 130 unread messages are shown as 99.
			tv_unread.setText(count > 99 ? "99" : String.valueOf(count));
		} else {
			tv_unread.setVisibility(View.GONE);
		}
	}
}
