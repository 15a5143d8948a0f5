package com.ralnevio.shopapp.chatsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.view.ecommerce.LoginActivity;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsActivity extends Fragment {
	private NewsAdapter adapter;
	private LinearLayout ll_news;
	private Button btn_middle;
	private Button btn_left;
    private ListView lv_news;
    private List<ChatMsgEntity> chatEntityList;
    private long idfrom;
    private LoginResult result;
    private List<ProtoPlayer.ChatData.Builder> list;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    	//注册广播，接收刷新消息界面
        View v = inflater.inflate(R.layout.news_item, null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.chat.broadcast");
        intentFilter.addAction("com.push_chat_content.broadcast");
        getActivity().registerReceiver(chatBroadcastReceiver, intentFilter);
        
        try{
        	//检查登录状态，未登录则跳转到登录界面
        	getChatMessages();
        	
        }catch(Exception e){
        	e.printStackTrace();
        }
        initViews(v);
        return v;
    	
    }
    
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i("info","jihe"+WiseSiteApplication.getContext().FRIEND_MAP.size());
		Set<Map.Entry<Long, String>> entrySet = WiseSiteApplication.getContext().FRIEND_MAP.entrySet();
		for(Map.Entry<Long, String> entry:entrySet){
			Log.i("info","uri"+entry.getKey());
			Log.i("info","id"+entry.getValue());
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(chatBroadcastReceiver);
	}

	@Override
	public void onResume() {  //从数据库加载聊天记录
		chatEntityList = ChatMsgDb.getAllChatMsgEntity();
		adapter = new NewsAdapter(getActivity(), chatEntityList, R.layout.news_listview_item);
		
		lv_news.setAdapter(adapter);
		Collections.sort(chatEntityList);
		super.onResume();
	}

	private void initViews(View v) {
    	btn_middle = (Button) v.findViewById(R.id.btn_base_title_middle);
    	btn_left = (Button) v.findViewById(R.id.btn_base_title_left);
    	lv_news = (ListView) v.findViewById(R.id.lv_news);
    	
    	btn_middle.setText("消息");
    	
    	btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				getActivity().finish();
			}
		});
    	
    	lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				chatEntityList.get(position).setIsRead(1);
				chatEntityList.get(position).setRead_count(0);
				adapter.notifyDataSetChanged();
				
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChatActivity.class);
				intent.putExtra("fromID", chatEntityList.get(position).getUser_id());
				intent.putExtra("fromName", chatEntityList.get(position).getNick_name());
				getActivity().startActivity(intent);
			}
		});
    }

    private void getChatMessages() {
		result = (LoginResult) DataCache.getInstance().get("isLogined");
		if (result == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);

			intent.putExtra("toMemberCenter", false);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
    }
   
    
    /**
     * 聊天内容更新广播
     * */
public BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isChange=false; 
			/**
			 * 0代表的是群聊组ID
			 * 
			 * */
			
			String action = intent.getAction();
			if(action.equals("com.chat.broadcast")){
				
			}else if(action.equals("com.push_chat_content.broadcast")){
				WiseSiteApplication.IS_NEW_DATA = false;
				ProtoPlayer.ChatData chatData=(ProtoPlayer.ChatData) intent.getSerializableExtra("package");
				
				if (chatEntityList != null && chatEntityList.size() > 0) {
					for (int i = 0; i < chatEntityList.size(); i++) {
						if(chatData.getTo()==0){ //群聊的时候,ID接口传过来是0,所以这里匹配群聊也用0
							if (chatEntityList.get(i).getUser_id() == 0) {
								
								//从聊天数据中更新显示的聊天信息
								chatEntityList.get(i).setMessage(chatData.getMsg());
								chatEntityList.get(i).setTime(chatData.getTime());
								chatEntityList.get(i).setRead_count(chatEntityList.get(i).getRead_count() + 1);
								chatEntityList.get(i).setIsRead(0);
								
								isChange = true;
								break;
							}
							
						}else if (chatEntityList.get(i).getUser_id() == chatData.getFrom()) {
							//从聊天数据中更新显示的聊天信息
							chatEntityList.get(i).setMessage(chatData.getMsg());
							chatEntityList.get(i).setTime(chatData.getTime());
							chatEntityList.get(i).setRead_count(chatEntityList.get(i).getRead_count() + 1);
							chatEntityList.get(i).setIsRead(0);
							
							isChange = true;
							break;
						}
					}
				} else if (chatEntityList == null) {
					chatEntityList = new ArrayList<ChatMsgEntity>();
					
				}
				
				if (!isChange) {
					ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
					chatMsgEntity.setFrom_id(chatData.getFrom());
					if(chatData.getTo()==0){
						chatMsgEntity.setUser_id(0);
					}else{
						chatMsgEntity.setUser_id(chatData.getFrom());
					}
					chatMsgEntity.setMessage(chatData.getMsg());
					chatMsgEntity.setNick_name(chatData.getFromName());
					chatMsgEntity.setTime(chatData.getTime());
					chatMsgEntity.setRead_count(1);
					chatMsgEntity.setIsRead(0);
					
					chatEntityList.add(chatMsgEntity);
				}
				
				//排序后刷新列表
				Collections.sort(chatEntityList);
				adapter.notifyDataSetChanged();
			}

			
		}
	};

}
