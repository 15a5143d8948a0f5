/*
 * Shows the contact list as a fragment. On creation it checks the cached login answer and either
 * sends a friend-list request or sends the user to the login screen; the reply arrives later as a
 * broadcast. The receiver turns the protobuf actor list into FriendEntity rows, records each
 * friend's head image in the application-wide FRIEND_MAP that ChatAdapter reads, and rebuilds the
 * list adapter. Tapping the header row opens the channel chat with id 0, the title-right button
 * opens CheckFriendActivity, and the title-left button finishes the host activity.
 */
package com.ralnevio.shopapp.chatsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.view.ecommerce.LoginActivity;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends Fragment implements View.OnClickListener {
	
	private LinearLayout ll_addresslist;
	private Button btn_left,btn_middle,btn_right;
	private ListView lv_address_list;
	private AddressListAdapter adapter;
	
	/**
	 * Replaced with a fresh list on each friend-list or friend-reply broadcast, so rows never pile
	 * up across replies; other broadcasts reuse whatever it already holds.
	 */
	private List<FriendEntity> friendList=new ArrayList<FriendEntity>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.addresslist, null);
		try{
		    // This only starts the request: the answer comes back through chatBroadcastReceiver,
		    // which is registered in onStart after this method returns.
		    reqgetFriends();// 联系人请求
		    initViews(view);
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	
	@Override
	public void onStart() {
		IntentFilter filter = new IntentFilter("com.getfriends.broadcast");
		filter.addAction("com.push_chat_content.broadcast");
		filter.addAction("com.replymakefriend.broadcast");
		// Registered here and removed in onStop, so friend and chat broadcasts are handled only
		// while the fragment is started.
		getActivity().registerReceiver(chatBroadcastReceiver, filter);
		super.onStart();
	}
	
	
	@Override
	public void onStop() {
		getActivity().unregisterReceiver(chatBroadcastReceiver);
		super.onStop();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}


	private void initViews(View v){
		ll_addresslist=(LinearLayout) v.findViewById(R.id.ll_addresslist);
		btn_left=(Button) v.findViewById(R.id.btn_base_title_left);
		btn_middle=(Button) v.findViewById(R.id.btn_base_title_middle);
		btn_right=(Button) v.findViewById(R.id.btn_base_title_right);
		btn_middle.setText("通讯录");
		btn_right.setBackgroundResource(R.drawable.btn_title_right_select);
		lv_address_list=(ListView) v.findViewById(R.id.lv_address_list);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		ll_addresslist.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.ll_addresslist:
			Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
			// Id 0 selects ChatActivity's channel branch, where messages go out as CHT_WORLD with
			// setTo(0) and incoming ones with to == 0 are matched against this id.
			chatIntent.putExtra("fromID", 0L);
			chatIntent.putExtra("fromName", "公众频道");
			getActivity().startActivity(chatIntent);
			break;
		case R.id.btn_base_title_left:
			getActivity().finish();
			break;
		case R.id.btn_base_title_right:
			Intent intent=new Intent(getActivity(),CheckFriendActivity.class);
			getActivity().startActivity(intent);
			break;
		
		}
		
	}
	

	

	public BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() {
		private ProtoPlayer.ActorListAnswer answer;
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("com.getfriends.broadcast")) {
				friendList = new ArrayList<FriendEntity>();
				// The reply's actor list is carried as a serialized protobuf under the "package"
				// extra.
				answer = (ProtoPlayer.ActorListAnswer) intent.getSerializableExtra("package");
				
				getFriends();

			} else if(action.equals("com.replymakefriend.broadcast")){
				friendList = new ArrayList<FriendEntity>();
				answer = (ProtoPlayer.ActorListAnswer) intent.getSerializableExtra("package");
				
				getFriends();
				adapter.notifyDataSetChanged();
			} else{
				// A pushed chat message does not change the friends; it only tells listeners to
				// recount unread messages, and the list below is rebuilt from the current
				// friendList.
				Intent readCountintent = new Intent("com.chat_changeread.broadcast");
				getActivity().sendBroadcast(readCountintent);
				
			}
			// Every broadcast builds a new adapter and reattaches it, so the list reflects
			// friendList after any of the three actions.
			adapter=new AddressListAdapter(getActivity(), R.layout.addresslist_listview_item, lv_address_list);
			adapter.setList(friendList);
			lv_address_list.setAdapter(adapter);
		}

		// Reads the answer field set just before each call, so it must run only after that
		// assignment.
		private void getFriends() {
			List<ProtoPlayer.Actor> actor = answer.getActorListList();

			for (ProtoPlayer.Actor item : actor) {
				FriendEntity friend = new FriendEntity();
				friend.setId(item.getId());
				friend.setHeadImage(item.getHeadImage());
				// Filling FRIEND_MAP here lets ChatAdapter show a friend's head image by sender
				// id; a friend seen again overwrites the earlier entry.
				WiseSiteApplication.getContext().FRIEND_MAP.put(item.getId(), item.getHeadImage());
				friend.setName(item.getName());
				friend.setAddress(item.getAddress());
				friend.setPhoneNumber(item.getPhoneNumber());
				// The sex value is turned into a string and trimmed before it is stored.
				friend.setSex(String.valueOf(item.getSex()).trim());
				friend.setFromfriend(true);

				friendList.add(friend);
			}
		}
	};
	
	
	/**
	 * Uses the cached "protubufJoin" account answer as the login check. Without it, the login
	 * screen opens with toMemberCenter set to false and the host activity finishes; with it, the
	 * friend request is sent.
	 */
	private void reqgetFriends() {
		ProtoPlayer.AccountAnswer ansJoin = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin");
		if (ansJoin == null) {
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("toMemberCenter", false);
			getActivity().startActivity(intent);
			getActivity().finish();
			
		}else{
			sendRequest.getFriends();
		}
		

	}
}
