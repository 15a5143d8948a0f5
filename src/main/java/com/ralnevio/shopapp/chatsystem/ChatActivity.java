/*
 * Runs one conversation screen, keyed by the "fromID" extra, where 0 means the channel and any
 * other value a user id. onCreate loads saved history from ChatSystemDB into a list of ChatData
 * builders that ChatAdapter shares. onStart marks the conversation read and registers for pushed
 * messages, and onStop drops the receiver. Sending builds a ChatData message, writes it to the
 * connection thread held by ECMainContainerActivity, appends it to the shared list and saves it in
 * ChatMsgDb and ChatSystemDB. Incoming pushes for this conversation are appended and stored too,
 * and each change broadcasts "com.chat_changeread.broadcast" so unread counters can refresh.
 */
package com.ralnevio.shopapp.chatsystem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.database.ChatSystemDB;
import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.view.ecommerce.ECMainContainerActivity;
import com.chanceapp.guangjiewang.R;

import java.util.List;

public class ChatActivity extends Activity implements View.OnClickListener {
	private TextView tv_message_me, tv_message_come;
	private EditText et_message;
	private Button btn_chat_send, btn_base_second_chatsystem_left,
			btn_base_second_chatsystem_middle;
	private ListView ll_chat;
	private View view;
	private ChatAdapter chatAdapter;
	private ImageView iv_icon_me, iv_icon_come;
	
	/**
	 * The same list object is handed to ChatAdapter, so adding here and calling
	 * notifyDataSetChanged is how new messages appear.
	 */
	private List<ProtoPlayer.ChatData.Builder> list;
	private LoginResult result;
	
	// 发送给某人，则是fromID
	private long fromID;
	// 从谁那发来的
	private String fromName;
	private Handler handler = new Handler();
	private ChatMsgEntity chatMsgEntity;
	/**
	 * Conversation key used when saving a sent message: 0 for the channel, otherwise fromID.
	 */
	private long user_id;
	private Intent changeReadCountIntent;
    private ScrollView scrollview_chat;
    private ProtoPlayer.ChatData.Builder receivedChat;

	/**
	 * 加载xml
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		try {
			// Must run before initViews, which reads fromID, fromName, result and list; any
			// exception in either call closes the screen.
			getNewsList();
			initViews();	
			changeReadCountIntent = new Intent();
			changeReadCountIntent.setAction("com.chat_changeread.broadcast");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	
    @Override
	protected void onStart() {
		
		// Opening the conversation marks its stored messages read; the broadcast goes out only
		// when at least one row changed.
		int updated = ChatMsgDb.updateReadStateById(fromID);
		Log.i("info", "有无修改" + updated);
		if(updated>0){
			
			sendBroadcast(changeReadCountIntent);
		}

		// Created here and cleared in onStop, the same window in which the receiver is registered,
		// so the receiver has an entity to fill while it can fire.
		chatMsgEntity = new ChatMsgEntity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chat.broadcast");
		filter.addAction("com.push_chat_content.broadcast");
		registerReceiver(chatBroadcastReceiver, filter);
		
		super.onStart();
	}


	@Override
	protected void onStop() {
		
	
		chatMsgEntity = null;
		unregisterReceiver(chatBroadcastReceiver);
		super.onStop();
	}


	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	
	public BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.chat.broadcast")) {

			} else if (action
					.equals("com.push_chat_content.broadcast")) {
				ProtoPlayer.ChatData chatData = (ProtoPlayer.ChatData) intent .getSerializableExtra("package");
				   receivedChat = chatData.toBuilder();
				WiseSiteApplication.IS_NEW_DATA = true;
				// Channel messages (to == 0) are matched by 0 and private ones by sender. With
				// fromID 0, a message from 42 to 0 gives 0 and is shown. With fromID 42, a message
				// from 42 to user 7 gives 42 and is shown, while one from 42 to 0 gives 0 and is
				// not.
				if (fromID == (chatData.getTo() == 0 ? 0 : chatData.getFrom())) {
					list.add(receivedChat);
					chatMsgEntity.setFrom_id(fromID);
					chatMsgEntity.setMessage(chatData.getMsg());
					chatMsgEntity.setTime(chatData.getTime());
					ChatMsgDb.updateChatmsg(chatMsgEntity);
					sendBroadcast(changeReadCountIntent);
					chatAdapter.notifyDataSetChanged();
					// Scrolls to the newest message.
					ll_chat.setSelection(list.size()-1);
				}
			}
		}

	};
	
	

	/**
	 * 获取信息
	 */
	private void getNewsList() {
		// -1 when the extra is missing.
		fromID = getIntent().getLongExtra("fromID", -1);
		Log.i("info", "fromId"+fromID);
		fromName = getIntent().getStringExtra("fromName");
		result = (LoginResult) DataCache.getInstance().get("isLogined");
		if (result != null) {
			// History is loaded only for a logged-in user; otherwise list stays null.
			list = ChatSystemDB.getChatList(fromID);
		}
	}

	/**
	 * 加载xml控件
	 */
	private void initViews() {
		btn_base_second_chatsystem_left = (Button) findViewById(R.id.btn_base_second_chatsystem_title_left);
		btn_base_second_chatsystem_middle = (Button) findViewById(R.id.btn_base_second_chatsystem_title_middle);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_chat_send = (Button) findViewById(R.id.btn_chat_send);
		ll_chat = (ListView) findViewById(R.id.chat);
		btn_base_second_chatsystem_middle.setText(fromName);
		btn_base_second_chatsystem_left.setOnClickListener(this);
		btn_chat_send.setOnClickListener(this);

		// result.id lets the adapter tell the user's own messages from other people's.
		chatAdapter = new ChatAdapter(this, list, result.id, fromID);
		ll_chat.setAdapter(chatAdapter);
		ll_chat.setSelection(list.size()-1);//显示最后一条
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_base_second_chatsystem_title_left:
			finish();
			break;
		case R.id.btn_chat_send:
			String message = et_message.getText().toString();
			// Only an empty string is refused; whitespace-only text is still sent.
			if (message.length() == 0) {
				Toast.makeText(this, "不能发送空消息", Toast.LENGTH_SHORT).show();
			} else {
				LoginResult result = (LoginResult) DataCache.getInstance()
						.get("isLogined");

				ProtoPlayer.AccountAnswer ansJoin = (ProtoPlayer.AccountAnswer) DataCache
						.getInstance().get("protubufJoin");
				// The instruction carries the CHAT command, the sender's id and the industry id,
				// and its command number is also the first argument of sendMessage below.
				ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder()
						.setCmd(ProtoBasis.eCommand.CHAT).setId(result.id)
						.setIndustryId(Constants.INDUSTRY_ID);
				ProtoPlayer.ChatData.Builder chat;
				// There are three shapes. Talking to oneself sends a CHT_WORLD message addressed
				// to one's own id with no target name. fromID 0 sends a CHT_WORLD message to 0
				// with the channel name. Any other id sends a CHT_PLAYER message to that user.
				if (fromID == result.id) {
					chat = ProtoPlayer.ChatData
							.newBuilder()
							.setCmd(instruction)
							.setObject(ProtoBasis.eChatObject.CHT_WORLD)
							.setMsg(message)
							.setFrom(result.id)
							.setFromName(ansJoin.getUserName())
							.setTo(fromID)
							.setTime(
									System.currentTimeMillis());
					user_id = fromID;
				}
				else if(fromID==0){
					chat = ProtoPlayer.ChatData
							.newBuilder()
							.setCmd(instruction)
							.setObject(ProtoBasis.eChatObject.CHT_WORLD)
							.setMsg(message)
							.setFrom(result.id)
							.setFromName(ansJoin.getUserName())
							.setToName(fromName)
							.setTo(0)
							.setTime(System.currentTimeMillis());
					user_id=0;
					
				}

				else {
					chat = ProtoPlayer.ChatData
							.newBuilder()
							.setCmd(instruction)
							.setObject(ProtoBasis.eChatObject.CHT_PLAYER)
							.setMsg(message)
							.setFrom(result.id)
							.setFromName(ansJoin.getUserName())
							.setToName(fromName)
							.setTo(fromID)
							.setTime(
									System.currentTimeMillis());
					user_id = fromID;
				}

				// The message goes out as the serialized bytes of the built ChatData.
				ECMainContainerActivity.getcThread().sendMessage(
						instruction.getCmd().getNumber(), 0,
						chat.build().toByteArray());
				// The builder itself is appended, so the sender's own message shows at once
				// without waiting for a push.
				list.add(chat);
				chatAdapter.notifyDataSetChanged();
				ll_chat.setSelection(list.size()-1);
				ChatMsgEntity chatMsg = new ChatMsgEntity();
				chatMsg.setFrom_id(fromID);
				chatMsg.setMessage(message);
				chatMsg.setTime(System.currentTimeMillis());
				chatMsg.setNick_name(fromName);
				// Both stores are keyed by user_id, the conversation key set in the branch above.
				ChatMsgDb.updateOrInsertChatMsgBySend_Msg(chatMsg,
						user_id);
				ChatSystemDB.chatSave(chat.build(), user_id);
				et_message.getText().clear();
				WiseSiteApplication.IS_NEW_DATA = true;
			}
			break;
		}
	}

}
