/*
 * Renders a paged feed of forum share posts as list rows, each showing the author, time, text, up
 * to six thumbnails, up to fifteen replies and view and praise counts. Each row lets the user
 * share the post, open its detail screen, or praise it (which needs login). Paging state lives in
 * the static page field: moving to the first or next page sets it and requests that page through
 * sendRequest. loadData then shows progress, tells the page listener the page number, and appends
 * or replaces the rows; half a second later refenceComplete(lists) runs through the handler. A
 * finished share asks the server for share credits when a login result is cached.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.ralnevio.shopapp.utils.FileCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.view.ecommerce.LoginActivity;
import com.ralnevio.shopapp.view.ecommerce.item.ForumBBSEntity;
import com.ralnevio.shopapp.view.ecommerce.item.ReplyBBSEntity;
import com.ralnevio.shopapp.view.ecommerce.item.ShareDetailActivity;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShareAdapter extends ArrayListAdapter {

	private TextView tv_name,tv_time,tv_content,tv_share_focus,tv_share_comment,tv_share_scan,tv_praised_count;
	private GridView share_images;
	private ImageView img_icon;
	private Button btn_submit;
	private TextView reply_listView;
	private EditText et_comment;

	/**
	 * Raw protobuf posts, set through setLists and handed to refenceComplete when the delayed
	 * refresh message arrives; the rows themselves come from forumLists.
	 */
	public List<ProtoPlayer.ForumBBS> lists;
	private List<ForumBBSEntity> forumLists;
	/**
	 * Static, so every ShareAdapter instance reads and writes one page counter; setPage and
	 * getPage go through it too.
	 */
	static public long page = 0;

	public TextView tv_share_praise;

	private Context context;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that created the
	 * adapter, so refenceComplete runs there rather than on the sleeping thread in loadData.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refenceComplete(lists);
		}
	};

	public ShareAdapter(Context mContext) {
		super(mContext);
		context = mContext;
	}

	public void setdata(List<ForumBBSEntity> forumLists) {
		this.forumLists = forumLists;
	}

	public List<ForumBBSEntity> getdata() {
		return forumLists;
	}

	public void setLists(List<ProtoPlayer.ForumBBS> lists) {
		this.lists = lists;
	}

	public void setPage(long number) {
		page = number;
	}

	public long getPage() {
		return page;
	}

	@Override
	public int getCount() {
		// setdata must have run before the list asks for the count or any row, since forumLists is
		// read with no null check.
		return forumLists.size();
	}

	@Override
	public Object getItem(int position) {
		return forumLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ForumBBSEntity forum = forumLists.get(position);
		final int pos = position;
		final LayoutInflater inflater = LayoutInflater.from(context);
		// A new row is inflated on every call and the recycled view is not reused, so the reply
		// text appended below starts from the layout's own content.
		view = inflater.inflate(R.layout.share_list_item, null);

		img_icon = (ImageView) view.findViewById(R.id.share_user_icon);

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_share_focus =(TextView) view.findViewById(R.id.tv_share_focus);
		tv_share_comment =(TextView) view.findViewById(R.id.tv_share_comment);
		tv_share_praise =(TextView) view.findViewById(R.id.tv_share_praise);
		tv_share_scan =(TextView) view.findViewById(R.id.tv_share_scan);
		tv_praised_count =(TextView) view.findViewById(R.id.tv_praised_count);
		share_images =(GridView) view.findViewById(R.id.share_images);
		reply_listView = (TextView) view.findViewById(R.id.reply_listview);
		//获得时期对象
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		//Date转化成String

		// the timestamp is in seconds
		Date date = new Date(forum.getTime() * 1000L);

		String theTime = mSimpleDateFormat.format(date);

		// With no head image URL, no load is started and the layout's own icon stays.
		if(forum.getHeadImage() != null && forum.getHeadImage().length() != 0) {
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(forum.getHeadImage(), img_icon));
		}

		tv_name.setText(forum.getFrom());
		tv_time.setText(String.valueOf(theTime));
		if(forum.getContent() != null && forum.getContent().length() != 0){
			tv_content.setText(forum.getContent());
		}
		else{
			// An empty or null post body hides the text view instead of showing a blank line.
			tv_content.setVisibility(View.GONE);
		}
		tv_share_scan.setText("浏览(" + forum.getScan() + ")");
		tv_praised_count.setText("已有" + forum.getZhan() + "人觉得赞");
		if(forum.getThbImageurlList().size() != 0){
			// showAll is false, so the grid shows at most six thumbnails, while a tap opens the
			// pager over the separate full-size URL list.
			ShareImageAdapter imageAdapter = new ShareImageAdapter(context,false);
			imageAdapter.setItems(forum.getThbImageurlList());
			imageAdapter.setImageLists(forum.getImageurlList());
			share_images.setVisibility(View.VISIBLE);
			share_images.setAdapter(imageAdapter);
		}
		if(forum.getReplyList().size() != 0){
			// at most 15 replies are shown in the list item
			if(forum.getReplyList().size() > 15){
				// With 20 replies, entries 0 to 14 are appended and the last five are dropped;
				// each reply takes one line as "from : content".
				for(int r = 0; r < 15; r++){
					reply_listView.append(forum.getReplyList().get(r).getFrom() + " : " + forum.getReplyList().get(r).getContent() + "\n");
				}
			}
			else {
				for (ReplyBBSEntity ra : forum.getReplyList()) {
					reply_listView.append(ra.getFrom() + " : " + ra.getContent() + "\n");
				}
			}
		}
		else{
			reply_listView.setVisibility(View.GONE);
		}

		tv_share_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(forum, false, null, false);
			}
		});

		tv_share_comment.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShareDetailActivity.class);
				// Passing the entity through putExtra compiles only because ForumBBSEntity is
				// Serializable or Parcelable; the position lets the detail screen refer back to
				// this row.
				intent.putExtra("share",forum);
				intent.putExtra("position",pos);
				context.startActivity(intent);
			}
		});


		tv_share_praise.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// No "protubufJoin" entry in DataCache means no session, so the login screen opens
				// instead of sending a praise.
				if(DataCache.getInstance().get("protubufJoin") == null){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
				else{
					// The tapped row index is stored in the shared Constants field before the
					// praise request goes out.
					Constants.zanPosition = pos;
					sendRequest.zhanForumBBS(forum);
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShareDetailActivity.class);
				intent.putExtra("share",forum);
				intent.putExtra("position",pos);
				context.startActivity(intent);
			}
		});

		// The tag holds the row's entity, so code holding only the view can reach its post.
		view.setTag(forum);

		return view;
	}

	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		// mListView is the list the base class stored in the super call; the adapter attaches
		// itself to it here.
		mListView.setAdapter(this);

		if (mListView instanceof PullRefenceList) {
			PullRefenceList pullListView = (PullRefenceList) mListView;
			pullListView.setonRefreshListener(new PullRefenceList.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh clears the rows, resets to page 0 and requests it, hides the
					// footer, then reloads in replace mode.
					removeAll();
					moveToFristPage();
                    ((PullRefenceList) mListView).hiddenFoot();
					loadData();
				}
			});
			pullListView.setFootOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A footer tap requests the next page and reloads in append mode, so earlier
					// rows stay.
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}
	
	@Override
	public void moveToFristPage() {
		// Resets the shared counter to 0 before the request, so the request always asks for page
		// 0.
		page = 0;
		sendRequest.getForumBBS(page);
	}
	
	@Override
	public void moveToNextPage() {
		// Increments before requesting: from page 3 the request asks for page 4.
		page++;
		sendRequest.getForumBBS(page);
	}

	public void loadData() {
		loadData(false);
	}

	public void loadData(boolean isAdd) {
		// Progress is shown at once, and completion is signalled 500 ms later on the handler's
		// thread, whether or not the page request has answered.
		showProgress();
		// signal completion of the refresh after a short delay
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		if(null != onLoadPageListener){
			onLoadPageListener.pageNumber(page);
		}
		if (isAdd) {
			// Append mode adds whatever forumLists holds now; replace mode also writes that list
			// to the file cache under "forumLists".
			addItems(forumLists);
		} else {
			setList(forumLists);
			FileCache.getInstance().put("forumLists",forumLists,true);
		}
	}

	public void showShare(final ForumBBSEntity forum, boolean silent, String platform, boolean captureView) {

		// The application context, not the adapter's, supplies the app name and hosts the share
		// dialog.
		final Context wiseContext = WiseSiteApplication.getContext();
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, wiseContext.getString(R.string.app_name));
		oks.setTitle(forum.getFrom());
		oks.setTitleUrl("http://www.sample-site.example/SampleDetail.php?id=" + Constants.INDUSTRY_ID);
		oks.setText(forum.getContent());
		// Only the first full-size image is attached, and only when the post has at least one.
		if(forum.getImageurlList().size() != 0){
			oks.setImageUrl(forum.getImageurlList().get(0));
		}
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setUrl("http://www.sample-site.example/SampleDetail.php?id=" + Constants.INDUSTRY_ID);
		oks.setSite(wiseContext.getString(R.string.app_name));

		oks.show(wiseContext);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
				// Only a completed share earns credits; error and cancel callbacks do nothing.
				getShareCredits();
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {

			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
	}
	/**
	 * Without a LoginResult under "isLogined" in DataCache, no credit request is made.
	 */
	private void getShareCredits(){
		LoginResult loginResult = (LoginResult)DataCache.getInstance().get("isLogined");
		if(loginResult == null){
			return;
		}
		// The request names the "share" action for the cached user id with type "1".
		ShareAction action = new ShareAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "share");
		action.setUserId(String.valueOf(loginResult.id));
		action.setType("1");
		action.setActionListener(new SoapAction.ActionListener<ShareResult>() {
			@Override
			public void onSucceed(ShareResult shareResult) {
				// flag 1 with a non-empty amount shows the credits gained; flag 1 with no amount
				// shows nothing; any other flag shows the server's message.
				if(shareResult.flag == 1){
					if(shareResult.addCredicts != null && shareResult.addCredicts.length() != 0) {
						Toast.makeText(context, "领取了" + shareResult.addCredicts + context.getResources().getString(R.string.credits), Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(context,shareResult.msg,Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(int code) {

			}
		});

		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * Called on every loadData with the page value current at that moment.
	 */
	public interface OnLoadPageListener {
		public void pageNumber(long page);
	}

	private OnLoadPageListener onLoadPageListener;
	public void setOnLoadPage(OnLoadPageListener listener){
		onLoadPageListener = listener;
	}

	class ViewHolder{
		EditText et_comment;
		Button btn_submit;
		TextView tv_name,tv_time,tv_content,tv_share_focus,tv_share_comment,tv_share_praise,tv_share_scan,tv_praised_count,reply_listView;
		GridView share_images;
		ImageView img_icon;
	}
}
