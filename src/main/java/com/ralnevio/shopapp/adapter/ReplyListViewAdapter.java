/*
 * Shows a list of reply entries with an avatar, content and a send time, where the time is
 * formatted from a seconds timestamp. The list is held by reference as passed to the constructor.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.view.ecommerce.item.ReplyBBSEntity;
import com.chanceapp.guangjiewang.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReplyListViewAdapter extends BaseAdapter {

	private Context context;
	private List<ReplyBBSEntity> reply;
	
	
	public ReplyListViewAdapter(){}
	
    public ReplyListViewAdapter(Context context,List<ReplyBBSEntity> reply){
    	
		this.context = context;
		this.reply = reply;
	}
	@Override
	public int getCount() {
		// Because the list is kept by reference, a change made by the caller shows up here on the
		// next layout pass.
		return reply.size();
	}
	@Override
	public Object getItem(int position) {
		return reply.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so convertview is ignored.
		View view = inflater.inflate(R.layout.share_replly_list_item, null);
		
		ImageView reply_icon = (ImageView)view.findViewById(R.id.img_reply_icon);
		TextView replyContent = (TextView)view.findViewById(R.id.tv_reply_content);
		TextView replyTime = (TextView)view.findViewById(R.id.tv_reply_time);
		
		// The avatar is loaded from the entry's head image URL through the shared ImageLoader.
		ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(reply.get(position).getHeadImage(), reply_icon));
		replyContent.setText(reply.get(position).getContent());
		//把long 类型的时间转换成字符串
		//首先创建出SimpleDateFormat对象
		SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		//把时间戳转换成日期，但这个时间戳要*1000； 
		Date date =new Date(reply.get(position).getTime()*1000L);
		//把日期转换成字符串
		String time =sf.format(date);
		// The text comes from the device's default time zone, for example 0 seconds is shown as
		// the epoch in local time.
		replyTime.setText(time);
		return view;
	}

}
