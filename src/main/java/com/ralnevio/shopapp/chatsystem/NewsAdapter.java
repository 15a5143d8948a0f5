package com.ralnevio.shopapp.chatsystem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.utils.DateUtil;
import com.chanceapp.guangjiewang.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NewsAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMsgEntity> chatMsgEntityList;
	private LayoutInflater inflater;
	private int layoutResId;
	private FinalBitmap fb;
	
	
	public NewsAdapter(Context context, List<ChatMsgEntity> chatMsgEntityList, int layoutResId) {
		this.context = context;
		this.chatMsgEntityList = chatMsgEntityList;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		fb=FinalBitmap.create(context);
		fb.configDiskCachePath(context.getCacheDir().getPath());
		fb.configMemoryCacheSize(5*1024*1024);
		fb.configDiskCacheSize(5*1024*1024);
		fb.configLoadingImage(R.drawable.head_image);
	}

	@Override
	public int getCount() {
		return chatMsgEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMsgEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vh;
		if (convertView == null) {
			vh = new ViewHodler();
			convertView = inflater.inflate(layoutResId, null);
			convertView.setTag(vh);
			vh.circleView = (RelativeLayout) convertView.findViewById(R.id.circle);
			vh.tv_readCount = (TextView) convertView.findViewById(R.id.read_count);
			vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_news);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_news_name);
			vh.tv_message = (TextView) convertView.findViewById(R.id.tv_news_message);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_news_time);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}

		ChatMsgEntity chat = chatMsgEntityList.get(position);
		vh.tv_message.setText(chat.getMessage());
		long time = chat.getTime();
		String strTime = "";
		try {
			strTime = DateUtil.charDate(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (chat.getRead_count() > 0) {
			vh.circleView.setVisibility(View.VISIBLE);
			if (chat.getRead_count() > 99) {
				vh.tv_readCount.setText("99");
			} else {
				vh.tv_readCount.setText(chat.getRead_count() + "");
			}
		} else {
			vh.circleView.setVisibility(View.GONE);
		}
		
		if (chatMsgEntityList.get(position).getUser_id()==0) {
			vh.iv_image.setImageResource(R.drawable.ic_launcher);
		} else if(WiseSiteApplication.getContext().FRIEND_MAP.get(chatMsgEntityList.get(position).getUser_id())!=null){
			// 从FRIEND_MAP中拿到头像uri，用FinalBitmap显示
			vh.iv_image.setTag(WiseSiteApplication.getContext().FRIEND_MAP.get(chatMsgEntityList.get(position).getUser_id()));
			fb.display(vh.iv_image, WiseSiteApplication.getContext().FRIEND_MAP.get(chatMsgEntityList.get(position).getUser_id()));
		} else{
			vh.iv_image.setImageResource(R.drawable.head_image);
		} 
		vh.tv_time.setText(strTime);
		vh.tv_name.setText(chat.getNick_name());
		return convertView;
	}

	class ViewHodler {
		RelativeLayout circleView;
		TextView tv_readCount;
		ImageView iv_image;
		TextView tv_name;
		TextView tv_message;
		TextView tv_time;
		LoadImage loadImage;

	}

	class LoadImage extends AsyncTask<String, Void, Bitmap> {
		private String url;
		private ViewHodler vh;

		public LoadImage(ViewHodler vh, String url) {
			this.vh = vh;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			vh.iv_image.setImageBitmap(result);
		}

	}

}
