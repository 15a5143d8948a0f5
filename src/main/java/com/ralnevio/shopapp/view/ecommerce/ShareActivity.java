/*
 * Shows a paged feed of shared forum posts and turns forum broadcasts into entries in the
 * application-wide forumBBSLists. onCreate builds the views, sends the request for page 0 and
 * registers a receiver. The receiver converts each ForumBBS message into a ForumBBSEntity and
 * hands both the raw and the converted lists to the static ShareAdapter. The adapter reports the
 * current page back through pageNumber, and that value decides whether the next reply rebuilds the
 * list or appends to it. Like results update the cached entry at Constants.zanPosition in place,
 * and the title buttons lead to login, chat or publishing depending on the cached login result.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.adapter.ShareAdapter;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.chatsystem.ChatSystemFragmentActivity;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.item.ForumBBSEntity;
import com.ralnevio.shopapp.view.ecommerce.item.ReplyBBSEntity;
import com.ralnevio.shopapp.view.ecommerce.item.SharePublishActivity;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends Activity implements ShareAdapter.OnLoadPageListener{
	/**
	 * Held statically and replaced in each initViews; the receiver dereferences it, so it must be
	 * set before the first forum broadcast is handled.
	 */
	public static ShareAdapter adapter;
	private ArrayList<HomeItem.MenuItem> items=new ArrayList<HomeItem.MenuItem>();
	private ImageButton ec_back;
	private TextView ec_title;
	/**
	 * Page index: 0 means the next forum reply replaces the shared list, and any other value
	 * appends to it. Set by the adapter through pageNumber.
	 */
	private long page=0;
	
	private ArrayList<Integer> arraylist;
	private com.ralnevio.shopapp.protocol.result.LoginResult result;

	private ListView listView;
	private Gallery gallery;
	private Button ec_title_right;
	
	private ForumBBSEntity forum;
	// 广播接收器
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.getforums.broadcast".equals(action)) {

				ProtoPlayer.getForumBBS forum = (ProtoPlayer.getForumBBS) intent.getSerializableExtra("package");
				List<ProtoPlayer.ForumBBS> Lists = forum.getListList();
				// Only on the first page is the shared list cleared, and only here does the
				// adapter get its list view, listener and page; later pages reuse that wiring and
				// just add entries.
				if(page == 0)
				{
					WiseSiteApplication.getContext().forumBBSLists.clear();
					getForumLists(Lists);
					adapter.setLists(Lists);
					adapter.setdata(WiseSiteApplication.getContext().forumBBSLists);
					adapter.setListView(listView);
					adapter.setOnLoadPage(ShareActivity.this);
					adapter.loadData();
					adapter.setPage(page);
				}
				else
				{
					
					getForumLists(Lists);
				    adapter.setLists(Lists);
				    adapter.setdata(WiseSiteApplication.getContext().forumBBSLists);
				    adapter.setOnLoadPage(ShareActivity.this);
				}
				adapter.notifyDataSetChanged();
			}else if ("com.zhanforums.broadcast".equals(action)) {
			
				ProtoPlayer.SendScanOrZhan zhan = (ProtoPlayer.SendScanOrZhan) intent.getSerializableExtra("package");
				// A failed reply and an entry already flagged as liked both show the same
				// already-liked toast and leave the count alone. zanPosition must index an
				// existing entry, or get throws.
				if(!zhan.getOk() || WiseSiteApplication.getContext().forumBBSLists.get(Constants.zanPosition).isHasZhan())
				{
					Toast.makeText(ShareActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
				} else{
					// Example: an entry with zhan 5 becomes 6 and is flagged hasZhan, so a repeat
					// like on it takes the branch above.
					long number = WiseSiteApplication.getContext().forumBBSLists.get(Constants.zanPosition).getZhan() +1;
					WiseSiteApplication.getContext().forumBBSLists.get(Constants.zanPosition).setZhan(number);
					WiseSiteApplication.getContext().forumBBSLists.get(Constants.zanPosition).setHasZhan(true);
					Toast.makeText(ShareActivity.this, "点赞成功！", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
			else if ("com.scanforums.broadcast".equals(action)) {
				// Only a redraw; any view-count change must already be in the shared entries.
				adapter.notifyDataSetChanged();
				
			}
		}

		// Appends one ForumBBSEntity per message to the application list, in message order,
		// copying the scalar fields and building fresh reply, image and thumbnail lists so the
		// entity holds no protobuf lists.
		private void getForumLists(List<ProtoPlayer.ForumBBS> lists) {
			for(ProtoPlayer.ForumBBS f :lists){
				
				List<ReplyBBSEntity> replyLists = new ArrayList<ReplyBBSEntity>();
				List<String> imageurlLists =  new ArrayList<String>();
				List<String> thbImageurlLists =  new ArrayList<String>();
				ForumBBSEntity forumBBSEntity = new ForumBBSEntity();
				forumBBSEntity.setUserId(f.getUserId());
				forumBBSEntity.setMessageId(f.getMssageId());
				forumBBSEntity.setContent(f.getContent());
				forumBBSEntity.setHeadImage(f.getHeadImage());
				forumBBSEntity.setFrom(f.getFrom());
				forumBBSEntity.setTime(f.getTime());
				forumBBSEntity.setScan(f.getScan());
				forumBBSEntity.setZhan(f.getZhan());
				for(ProtoPlayer.ReplyBBS reply : f.getReplyList()){
					ReplyBBSEntity replyEntity = new ReplyBBSEntity();
					replyEntity.setContent(reply.getContent());
					replyEntity.setUserId(reply.getUserId());
					replyEntity.setFrom(reply.getFrom());
					replyEntity.setTime(reply.getTime());
					// the reply head image is carried in the message's unknown fields
					String replyHeadImage = reply.getUnknownFields().toString();
					if(replyHeadImage!=null && replyHeadImage.length()>0 ){
						// Keeps the text after the first double quote and drops the last two
						// characters. With no quote, indexOf gives -1, so the cut starts at index
						// 0; a one-character string gives end index -1 and substring throws.
						replyHeadImage =  reply.getUnknownFields().toString().substring(reply.getUnknownFields().toString().indexOf("\"")+1, reply.getUnknownFields().toString().length()-2);
					}
					replyEntity.setHeadImage(replyHeadImage);
					replyLists.add(replyEntity);
				}
				for(String imgurl : f.getImageurlList()){
					imageurlLists.add(imgurl);
				}
				for(String thbImage : f.getThbImageurlList()){
					thbImageurlLists.add(thbImage);
				}
				forumBBSEntity.setReplyList(replyLists);
				forumBBSEntity.setImageurlList(imageurlLists);
				forumBBSEntity.setThbImageurlList(thbImageurlLists);
				WiseSiteApplication.getContext().forumBBSLists.add(forumBBSEntity);
			}
			
		
		}
	};
	/**
	 * Set from the city picker result in onActivityResult.
	 */
	private String cityId = "";
	private int firstItem = 0;
	private int firstItemTop = 0;
	Parcelable state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_share);
		
		initViews();
		//注册广播接收
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.getforums.broadcast");
		filter.addAction("com.zhanforums.broadcast");
		filter.addAction("com.scanforums.broadcast");
		// Priority only affects the order among receivers of ordered broadcasts.
		filter.setPriority(300);
		// Paired with unregisterReceiver in onDestroy, since the receiver keeps a reference to
		// this activity.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled. A missing intent or an empty cityId falls back to the
		// fixed id "440300", and the title city text changes only when a non-empty name comes
		// back.
		switch (requestCode) {
		case 1:
			if(data == null){
				cityId = "440300";
			} else{
				cityId = data.getStringExtra("cityId");
				if(TextUtils.isEmpty(cityId)){
					cityId = "440300";
				}
				String cityName = data.getStringExtra("cityName");
				if(!Util.isEmpty(cityName)){
				  ((TextView)findViewById(R.id.ec_title_city)).setText(cityName);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void checkLogined() {
		// A null cached login result counts as logged out.
		result = (LoginResult) DataCache.getInstance().get("isLogined");
		if(result == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} 
	}
	private void initViews() {
		// Starts the feed from page 0; the list is filled only when the receiver gets
		// com.getforums.broadcast.
		sendRequest.getForumBBS(page);
		adapter = new ShareAdapter(ShareActivity.this);
		ec_back = (ImageButton) findViewById(R.id.ec_back);
		ec_back.setBackgroundResource(R.drawable.btn_title_chat_selector);
		ec_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the cache again on every click, so a login made after onCreate is seen.
				// Logged-out users go to LoginActivity with toMemberCenter false.
				result = (LoginResult) DataCache.getInstance().get("isLogined");
				if(result == null) {
					Intent intent = new Intent(ShareActivity.this, LoginActivity.class);
					intent.putExtra("toMemberCenter", false);
					startActivity(intent);
				} else{
					Intent intent = new Intent(ShareActivity.this,ChatSystemFragmentActivity.class);
					startActivity(intent);
				}
			}
		});
		ec_title = (TextView) findViewById(R.id.ec_title);
		ec_title.setText("分享");
		ec_title_right = (Button) findViewById(R.id.ec_title_right);
		ec_title_right.setVisibility(View.VISIBLE);
		ec_title_right.setText("写说说");
		ec_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same login gate as the back button, but a logged-in user reaches
				// SharePublishActivity.
				result = (LoginResult) DataCache.getInstance().get("isLogined");
				if(result == null) {
					Intent intent = new Intent(ShareActivity.this, LoginActivity.class);
					intent.putExtra("toMemberCenter", false);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(ShareActivity.this, SharePublishActivity.class);
				    startActivity(intent);
				}
			}
		});
		
		listView= (ListView) findViewById(R.id.info_list);
		
	}
	
	
	
	/**
	 * Only tv_share_focus reacts. isNormal true sets the pressed background and shows the
	 * not-yet-open dialog; false restores the default background.
	 */
	private void showShareSelect(int id,boolean isNormal)
   {
	TextView temp = (TextView)findViewById(id);
	switch (id) {
	case R.id.tv_share_focus:
		if (isNormal) {
			temp.setBackgroundResource(R.drawable.share_focus_press);
			showDialog();
		} else {
			temp.setBackgroundResource(R.drawable.share_focus_default);
		}
		break;

	default:
		break;
	}
   
   }
	private void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("该功能暂未开放，敬请期待！");
		// The button needs no body, because AlertDialog dismisses itself when a button is pressed.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void pageNumber(long page) {
		// Called by ShareAdapter through OnLoadPageListener; the stored value picks the branch
		// taken on the next forum broadcast.
		this.page = page;
	}

}
