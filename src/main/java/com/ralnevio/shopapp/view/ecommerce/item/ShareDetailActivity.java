/*
 * Shows one shared forum post in detail and lets the user like it, share it or reply to it.
 * onCreate reads the post and its list position from the Intent, fills the views, wires the click
 * handlers, then registers a receiver for four forum broadcast actions. Clicks only send requests
 * through sendRequest. The receiver updates the views and the post when the matching broadcast
 * arrives, and notifyChange writes the post back into the application's shared forum list and
 * refreshes ShareActivity's adapter. A completed share through OnekeyShare requests reward credits
 * for a logged-in user.
 */
package com.ralnevio.shopapp.view.ecommerce.item;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevio.shopapp.adapter.ReplyListViewAdapter;
import com.ralnevio.shopapp.adapter.ShareImageAdapter;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.action.ShareAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.ShareResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.LoginActivity;
import com.ralnevio.shopapp.view.ecommerce.ShareActivity;
import com.chanceapp.guangjiewang.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
* 分享内容的详细信息界面
*/
public class ShareDetailActivity extends Activity implements View.OnClickListener{

	private ForumBBSEntity forum;
	private TextView tv_title;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_share_focus;
	private TextView tv_share_comment;
	private TextView tv_share_praise;
	private TextView tv_share_scan;
	private TextView tv_praised_count;
	private GridView share_images;
	private ImageView img_icon;
	private ImageButton btn_back;
	private EditText et_content;
	private Button btn_subit;
	private ListView reply_listView;
	/**
	 * Working copy of the replies shown in reply_listView, with new replies placed at the front;
	 * after a successful reply it also becomes the post's reply list.
	 */
	private LinkedList<ReplyBBSEntity> replyEntityList = new LinkedList<ReplyBBSEntity>();
	/**
	 * Built on submit and kept until the reply broadcast arrives, which inserts this exact object
	 * into the list, so a submit has to come before that broadcast.
	 */
	private ReplyBBSEntity replyEntity;
	private ReplyListViewAdapter replyAdapter;
	/**
	 * Index of this post in the application's forumBBSLists, or -1 when the extra is absent;
	 * notifyChange uses it directly as a list index, so it has to be a valid position there.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_detail_layout);
		
		getData();
		
		initViews();
		
		addListeners();
		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sendforums.broadcast");
		filter.addAction("com.replyforums.broadcast");
		filter.addAction("com.zhanforums.broadcast");
		filter.addAction("com.scanforums.broadcast");
		// Ranks this receiver among ordered broadcasts for these actions; the like branch aborts
		// the broadcast, so lower-priority receivers don't get that one.
		filter.setPriority(500);
		registerReceiver(receiver, filter);
	}
	
	private void getData() {
		Intent intent = getIntent();
		forum = (ForumBBSEntity) intent.getSerializableExtra("share");
		position = intent.getIntExtra("position", -1);
		// Reports a view of the post each time this screen is created.
		sendRequest.scanForumBBS(forum);
	}

	private void initViews() {
		img_icon = (ImageView)findViewById(R.id.share_user_icon);
		et_content = (EditText)findViewById(R.id.et_comment);
		btn_back = (ImageButton)findViewById(R.id.ec_back);
		btn_subit = (Button)findViewById(R.id.btn_publish_submit);
		tv_title = (TextView)findViewById(R.id.ec_title);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_share_focus = (TextView)findViewById(R.id.tv_share_focus);
		tv_share_comment = (TextView)findViewById(R.id.tv_share_comment);
		tv_share_praise = (TextView)findViewById(R.id.tv_share_praise);
		tv_share_scan = (TextView)findViewById(R.id.tv_share_scan);
		tv_praised_count = (TextView)findViewById(R.id.tv_praised_count);
		share_images = (GridView)findViewById(R.id.share_images);
		reply_listView = (ListView)findViewById(R.id.reply_listview);
		
		// Two spaces separate date and time, and hyphens rather than colons separate hours,
		// minutes and seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss");
		
		//设置用户的头像
		if(forum.getHeadImage() != null && forum.getHeadImage().length() != 0){
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(forum.getHeadImage(), img_icon));
		}
		//设置标题
		tv_title.setText(forum.getFrom()); 
		//设置发布时间
		tv_time.setText(sdf.format(new Date(forum.getTime()*1000)));
		//设置发表人
		tv_name.setText(forum.getFrom());
		//设置发表内容
		if(forum.getContent() != null && forum.getContent().length() != 0){
			tv_content.setText(forum.getContent());
		}else{
			tv_content.setVisibility(View.GONE);
		}
		//设置浏览人数
		tv_share_scan.setText("浏览"+"("+forum.getScan()+")");
		//设置点赞人数
		tv_praised_count.setText("已有"+forum.getZhan()+"人觉得赞");
		//设置分享图片
		if(forum.getImageurlList().size() != 0){
			ShareImageAdapter adapter = new ShareImageAdapter(this,true);
			adapter.setItems(forum.getImageurlList());
			share_images.setVisibility(View.VISIBLE);
			share_images.setAdapter(adapter);
		}
		// Copies the head image, content, sender and time of each reply into new objects, so the
		// screen's list is separate from the post's own list until a reply is posted.
		for(ReplyBBSEntity replyBBS:forum.getReplyList()){
			ReplyBBSEntity reply = new  ReplyBBSEntity();
			reply.setHeadImage(replyBBS.getHeadImage());
			reply.setContent(replyBBS.getContent());
			reply.setFrom(replyBBS.getFrom());
			reply.setTime(replyBBS.getTime());
			replyEntityList.add(reply);
		}
		//设置回复内容
		if(forum.getReplyList().size() != 0){
			replyAdapter = new ReplyListViewAdapter(this,replyEntityList);
			reply_listView.setAdapter(replyAdapter);
			//设置listview的高度
			Util.setListViewHeightBasedOnChildren(reply_listView);
			findViewById(R.id.reply_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.reply_divider_bottom).setVisibility(View.VISIBLE);
		}
		
	}
	private void addListeners() {
		btn_back.setOnClickListener(this);
		btn_subit.setOnClickListener(this);
		tv_share_praise.setOnClickListener(this);
		tv_share_focus.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ec_back://向左返回，取消回复
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard from the focused window before closing the screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.tv_share_focus://分享
			showShare(forum,false,null,false);
			break;
		case R.id.tv_share_praise://给好友点赞
			// Only sends the request; the like count changes in the receiver's like branch.
			sendRequest.zhanForumBBS(forum);
			break;
		case R.id.btn_publish_submit://回复内容
			String content = et_content.getText().toString();
			if(content.length() == 0 || content ==null){
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			}else{
				ProtoPlayer.AccountAnswer ansJoin = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin");
				// Without the cached account answer, the user is sent to login and the reply is
				// dropped; the break leaves the switch.
				if (ansJoin == null) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					break;
				}
				replyEntity = new ReplyBBSEntity();
				replyEntity.setFrom(ansJoin.getName());
				replyEntity.setHeadImage(ansJoin.getHeadImage());
				replyEntity.setContent(content);
				// Stored in seconds, matching the unit of post times.
				replyEntity.setTime(System.currentTimeMillis()/1000);
				//回复好友
				sendRequest.replyForumBBS(forum,content);

			}
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消广播的注册
		unregisterReceiver(receiver);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	 /**
     * 回复后列表更新的方式
     */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reply, like and view branches each end by calling notifyChange, so the shared
			// list matches this screen.
			String action = intent.getAction();
			//点击分享
			if ("com.sendforums.broadcast".equals(action)) {
				Serializable dataPackage = intent.getSerializableExtra("package");
			}
			//回复成功
			else if ("com.replyforums.broadcast".equals(action)) {
				et_content.getText().clear();
				// An empty list means initViews built no adapter, so the first reply creates it
				// and shows the dividers. Later replies go to the front, so the newest appears
				// first.
				if(replyEntityList!= null&& replyEntityList.size() == 0){
					replyEntityList.add(replyEntity);
					replyAdapter = new ReplyListViewAdapter(ShareDetailActivity.this, replyEntityList);
					reply_listView.setAdapter(replyAdapter);
					findViewById(R.id.reply_divider).setVisibility(View.VISIBLE);
					findViewById(R.id.reply_divider_bottom).setVisibility(View.VISIBLE);
				}
				else{
					replyEntityList.addFirst(replyEntity);
				}
				replyAdapter.notifyDataSetChanged();
				Util.setListViewHeightBasedOnChildren(reply_listView);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// From here on the post and this screen share the same LinkedList, so later
				// replies added to the front are also in the post.
				forum.setReplyList(replyEntityList);
				
				notifyChange(position);
			}
			//点击赞
			else if("com.zhanforums.broadcast".equals(action)){
				ProtoPlayer.SendScanOrZhan zhan = (ProtoPlayer.SendScanOrZhan) intent.getSerializableExtra("package");
				// A second like on an already-liked post, or one the server refused, leaves the
				// count unchanged and only shows a toast.
				if(!zhan.getOk() || forum.isHasZhan()){
					Toast.makeText(ShareDetailActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
				}else{
					// The displayed count and the stored count both become the old value plus one,
					// e.g. 4 gives 5, and hasZhan then blocks a second increment.
					long zhanNum = forum.getZhan();
					zhanNum++;
					tv_praised_count.setText("已有"+(zhanNum)+"人觉得赞");
					forum.setZhan(forum.getZhan()+1);
					forum.setHasZhan(true);
					Toast.makeText(ShareDetailActivity.this, "点赞成功！", Toast.LENGTH_SHORT).show();
				}
				notifyChange(position);
				// Stops this ordered broadcast from reaching lower-priority receivers; the other
				// branches let it continue.
				abortBroadcast();
			}
			//点击浏览
			else if("com.scanforums.broadcast".equals(action)){
				// A view counts once per post instance: hasScan keeps repeated broadcasts from
				// inflating scan, while the label is refreshed either way.
				if(!forum.isHasScan()){
					forum.setScan(forum.getScan()+1);
					forum.setHasScan(true);
				}
				tv_share_scan.setText("浏览"+"("+forum.getScan()+")");
				notifyChange(position);
			}
		}
	};
	
	/**
	 * Replaces the entry at position. Inserting forum shifts the old entry to position+1, which is
	 * then removed: with position 2, [a,b,c,d] becomes [a,b,forum,c,d] and then [a,b,forum,d]. The
	 * shared adapter on ShareActivity then redraws.
	 */
	private void notifyChange(int position){
		
		WiseSiteApplication.getContext().forumBBSLists.add(position, forum);
		WiseSiteApplication.getContext().forumBBSLists.remove(position+1);
		ShareActivity.adapter.notifyDataSetChanged();
	}
	
	/**
	 * 分享图文
	 */
	public void showShare(ForumBBSEntity forum, boolean silent, String platform, boolean captureView) {
		// The application context supplies the notification's app name and is passed to show().
		final Context context = WiseSiteApplication.getContext();

		OnekeyShare oks = new OnekeyShare();
		//通知栏标题
		oks.setNotification(R.drawable.ic_launcher, context.getString(R.string.app_name));
		//标题
		oks.setTitle(forum.getFrom());
		oks.setText(forum.getContent());
		oks.setTitleUrl("http://www.shop-vendor.example/SampleDetail.php?id="+Constants.INDUSTRY_ID);
		// The first image URL is the main picture and the whole list goes in as the image array;
		// with no images, only text and links are shared.
		if(forum.getImageurlList().size() != 0){
			oks.setImageUrl(forum.getImageurlList().get(0));
			oks.setImageArray(forum.getImageurlList().toArray(new String[forum.getImageurlList().size()]));
		}
		oks.setDialogMode();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setUrl("http://www.shop-vendor.example/SampleDetail.php?id="+Constants.INDUSTRY_ID);
		oks.setSite(getString(R.string.app_name));
		oks.show(context);
		
		// Only onComplete acts, by requesting share credits; errors and cancels are ignored.
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				//获取奖励积分
				getShareCredits();
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
	}
	/**
	 * 分享成功后领取积分
	 */
	private void getShareCredits(){
		// Without the "isLogined" cache entry, whose id is sent as the user id, no credit request
		// is made.
		LoginResult result = (LoginResult) DataCache.getInstance()
				.get("isLogined");
		if (result == null) {
			return;
		}
		ShareAction action = new ShareAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"share");
		action.setUserId(String.valueOf(result.id));// 用户的id
		action.setType("1");// 分享的类型
		action.setActionListener(new SoapAction.ActionListener<ShareResult>() {

			@Override
			public void onSucceed(ShareResult result) {

				// A flag of 1 means success, and the toast with the added credits shows only when
				// addCredicts is non-empty, so a success without credits stays silent. Any other
				// flag shows the server's msg.
				if (result.flag == 1) {
					if(result.addCredicts != null && result.addCredicts.length() != 0){
						Toast.makeText(
								ShareDetailActivity.this,
								"领取了"
										+ result.addCredicts
										+ getResources().getString(
												R.string.credits),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ShareDetailActivity.this, result.msg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int resultCode) {
			}
		});
		// Hands the action to the ProtocolManager singleton, whose result reaches the listener set
		// above.
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	
}
