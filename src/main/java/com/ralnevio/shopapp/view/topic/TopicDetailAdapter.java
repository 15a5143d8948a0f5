/*
 * Builds ViewFlow pages from the TopicItem list held in the base class's mList. An item with id -1
 * becomes a "view more" page; every other item becomes a page with its image, a page counter and
 * its content text. The view-more button first routes through the mapping, broadcasting an action
 * chosen by the mapping type. It then broadcasts "topic_detail_finish" so TopicDetailActivity
 * closes. The theme name comes in the constructor, and TopicDetailActivity sets the mapping after
 * the list.
 */
package com.ralnevio.shopapp.view.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.ArrayListAdapter;
import com.ralnevio.shopapp.protocol.result.TopicItem;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;

public class TopicDetailAdapter extends ArrayListAdapter<TopicItem> {

	private LayoutInflater mInflater;

	private Context context;

	/**
	 * May be null, in which case the view-more button only closes the detail screen.
	 */
	private TopicItem.Mapping mapping;

	private String themeName;

	public TopicItem.Mapping getMapping() {
		return mapping;
	}

	public void setMapping(TopicItem.Mapping mapping) {
		this.mapping = mapping;
	}

	/**
	 * themeName is kept for the "topic_more" format string on the last page.
	 */
	public TopicDetailAdapter(Context context, String themeName) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.themeName = themeName;
	}

	@Override
	public View getView(int pos, View convertview, ViewGroup parent) {

		TopicItem item = (TopicItem) getItem(pos);
		// 如果为查看更多
		if (item.getId() == -1) {
			convertview = mInflater.inflate(R.layout.topic_more_activity, null);
			// The theme name is substituted into the localized "topic_more" string.
			String more = String.format(context.getString(R.string.topic_more),
					themeName);
			((TextView) convertview.findViewById(R.id.topic_more))
					.setText(more);
			convertview.findViewById(R.id.view_more_btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The routing broadcast is sent before the finish broadcast, so the
							// target screen is requested before the detail screen closes.
							if (mapping != null) {
								mappingJump(mapping);
							}
							Intent i = new Intent("topic_detail_finish");
							context.sendBroadcast(i);
						}
					});
		} else {
			// The total leaves out the "view more" item at the end of mList.
			convertview = mInflater.inflate(R.layout.topic_detail_item, null);
			// img
			ImageView img = (ImageView) convertview
					.findViewById(R.id.topic_image);
			// Unlike the gallery in TopicActivity, the image is requested without checking for an
			// empty string.
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.getIntheme_img(), img));

			// 数字按钮
			String txtCount = (pos + 1) + "/" + (mList.size() - 1);
			((Button) convertview.findViewById(R.id.number_button))
					.setText(txtCount);

			// content
			String content = item.getIntheme_content();
			((TextView) convertview.findViewById(R.id.topic_content))
					.setText(content);
		}

		return convertview;
	}

	// call mapping action
	private void mappingJump(TopicItem.Mapping mapping) {
		if (mapping == null)
			return;
		String type = mapping.getType();
		// The detail id stays 0 unless the title consists only of digits, e.g. "125" gives 125
		// while "12a" or an empty title gives 0.
		int detaiId = 0;
		if(!TextUtils.isEmpty(mapping.getTitle())&&TextUtils.isDigitsOnly(mapping.getTitle())){
			detaiId = Integer.valueOf(mapping.getTitle());
		}
		ArrayList<Integer> levels = mapping.getKey();
		// An empty type sends no routing broadcast; the caller still sends the finish broadcast.
		if (Util.isEmpty(type))
			return;
		// Type matching ignores case; each of the four types maps to its own broadcast action with
		// the same two extras, and any other type sends nothing.
		if (type.equalsIgnoreCase("supply_demand")) {
			// 供求
			Intent i = new Intent("main_catalog");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId",detaiId);
			context.sendBroadcast(i);
		} else if (type.equalsIgnoreCase("news")) {
			// 新闻
			Intent i = new Intent("main_info");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId",detaiId);
			context.sendBroadcast(i);
		} else if (type.equalsIgnoreCase("lbs")) {
			// LBS
			Intent i = new Intent("main_lbs");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId",detaiId);
			context.sendBroadcast(i);
		} else if (type.equalsIgnoreCase("shop")) {
			// 商铺
			Intent i = new Intent("main_shop");
			i.putIntegerArrayListExtra("levels", levels);
			i.putExtra("detailId",detaiId);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Left empty, so page-movement requests from the base class have no effect on this adapter.
	 */
	@Override
	public void moveToFristPage() {
		
	}

	@Override
	public void moveToNextPage() {
		
	}

}
