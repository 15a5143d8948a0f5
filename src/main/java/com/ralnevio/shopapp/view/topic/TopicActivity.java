/*
 * Shows the topics from the application's cached home result as a gallery of theme images.
 * Selecting an entry updates the title and a position counter, and clicking one opens
 * TopicDetailActivity for that topic. The search button in the title bar opens SearchActivity. The
 * adapter and both gallery listeners read the same topic list by position.
 */
package com.ralnevio.shopapp.view.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.protocol.result.TopicItem;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.SearchActivity;
import com.ralnevio.shopapp.widget.TopicThemeGallery;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends Activity implements View.OnClickListener{

	protected TopicThemeGallery gallery;

	/**
	 * Read once in onCreate; the listeners below index into its topic list, so gallery positions
	 * must line up with that list.
	 */
	private HomeResult home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_main_home);
		home = WiseSiteApplication.getContext().getHomeResult();
		// With no cached home result, init is skipped and the layout shows with no adapter and no
		// click handlers.
		if (home!=null) {
			init();
		}
	}


	private void init() {
		findViewById(R.id.title_search).setOnClickListener(this);
		
		gallery = (TopicThemeGallery) findViewById(R.id.gallery);
		// The adapter gets the same list the listeners read, so the pos passed to the callbacks
		// indexes both.
		TopicAdapter adapter = new TopicAdapter(this, home.getTopic().getInfos());
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The title is only replaced when the theme name is non-empty, otherwise the
				// previous title stays; the counter is 1-based, e.g. pos 0 of 5 topics shows
				// "1/5".
				TopicItem topic = home.getTopic().getInfos().get(pos);
				//显示主题名称
				if(!Util.isEmpty(topic.getTheme_name())){
					((TextView)findViewById(R.id.topic_title)).setText(topic.getTheme_name());
				}
				//显示页码
				String num = (pos+1)+"/"+home.getTopic().getInfos().size();
				((TextView)findViewById(R.id.topic_cur_num)).setText(num);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				TopicItem item = home.getTopic().getInfos().get(pos);
				// TopicDetailActivity.init reads these three extras by the same keys, and the
				// mapping is read back with getSerializableExtra.
				Intent intent = new Intent(TopicActivity.this,TopicDetailActivity.class);
				intent.putExtra("topicId", item.getId());
				intent.putExtra("mapping", item.getMapping());
				intent.putExtra("themeName",item.getTheme_name());
				startActivity(intent);
			}
			
		});
	}

	/**
	 * Feeds the gallery one image view per topic; item ids are simply positions.
	 */
	class TopicAdapter extends BaseAdapter {

		private List<TopicItem> items;

		private Context context;

		public TopicAdapter(Context context, ArrayList<TopicItem> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertview, ViewGroup parent) {

			TopicItem item = items.get(pos);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new view is inflated on every call and any recycled convertview is discarded; the
			// image is only requested when the theme image string is non-empty.
			convertview = inflater.inflate(R.layout.topic_gallery_item, null);

			// MainImage
			ImageView MainImage = (ImageView)convertview.findViewById(R.id.topic_image);
			if(!Util.isEmpty(item.getTheme_img())){
				ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getTheme_img(), MainImage));
			}

			return convertview;

		}

	}


	@Override
	public void onClick(View v) {
		// Only the search button is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.title_search:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
