/*
 * Renders the messages of one conversation from a list of ChatData builders; each row holds a left
 * and a right bubble, and only one of them is shown. A message whose sender equals the user's id
 * goes on the right with the head image saved in the "personinfo_data" preferences. Any other
 * message goes on the left with the sender's image from FRIEND_MAP, which AddressListActivity
 * fills from the friend list.
 */
package com.ralnevio.shopapp.chatsystem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private Context context;

	private List<ProtoPlayer.ChatData.Builder> chatDataList;
	private int resultId;
	private long fromId;

	/**
	 * The list is kept by reference, so changes the caller makes show after notifyDataSetChanged;
	 * a null list becomes an empty one owned by the adapter.
	 */
	public ChatAdapter(Context context, List list, int resultId, long fromId) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.resultId = resultId;
		this.fromId = fromId;

		if (list != null) {
			this.chatDataList = list;
		} else {
			chatDataList = new ArrayList<ProtoPlayer.ChatData.Builder>();
		}
	}

	@Override
	public int getCount() {
		return chatDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String message = chatDataList.get(position).getMsg();
		// Row views are inflated once and reused through the holder stored as their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chat_msg, null);
			holder.llLeft = (LinearLayout) convertView.findViewById(R.id.left);
			holder.llRight = (LinearLayout) convertView
					.findViewById(R.id.right);
			holder.tv_message_me = (TextView) convertView
					.findViewById(R.id.tv_chat_message_me);
			holder.iv_icon_me = (ImageView) convertView
					.findViewById(R.id.iv_icon_me);
			holder.tv_message_come = (TextView) convertView
					.findViewById(R.id.tv_chat_message_come);
			holder.iv_icon_come = (ImageView) convertView
					.findViewById(R.id.iv_icon_come);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/***** 如果本地保存的ID和msgId相等就显示成自己发的消息，转换成右边******/
		if (chatDataList.get(position).getFrom() == resultId) {
			// Both bubbles get an explicit visibility on every bind, so a recycled row shows only
			// the side that fits the current message.
			holder.llLeft.setVisibility(View.GONE);
			holder.llRight.setVisibility(View.VISIBLE);
			// An empty default is passed when no head image has been saved.
			String headImage = context.getSharedPreferences("personinfo_data",
					Context.MODE_PRIVATE).getString("headImage", "");
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(headImage, holder.iv_icon_me));
			holder.tv_message_me.setText(message);
		} else {
			holder.llLeft.setVisibility(View.VISIBLE);
			holder.llRight.setVisibility(View.GONE);

			// 从HashMap中PlayerId对应的取头像
			if (WiseSiteApplication.getContext().FRIEND_MAP
					.get(chatDataList.get(position).getFrom()) != null) {
				// Reached only when FRIEND_MAP has an entry for the sender, as after the contact
				// list has loaded; otherwise the image view is not set in this bind.
				String headImage = WiseSiteApplication.getContext().FRIEND_MAP
						.get(chatDataList.get(position).getFrom());
				ImageLoader.getInstance().DisplayImage(
						new ImageLoader.Imager(headImage, holder.iv_icon_come));
			}
			holder.tv_message_come.setText(message);
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout llLeft, llRight;
		TextView tv_message_me, tv_message_come;
		ImageView iv_icon_me, iv_icon_come;
	}

}
