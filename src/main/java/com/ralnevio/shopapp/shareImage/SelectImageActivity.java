/*
 * Paths are loaded once in onCreate before the adapter is attached; selected keeps the ticked
 * paths in tap order and is the only selection state, so each cell's tick box is redrawn from it
 * on every getView.
 */
package com.ralnevio.shopapp.shareImage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地图片：列出相册中的图片，勾选后按"完成"以 "imageurls"（本地路径列表）返回
 */
public class SelectImageActivity extends Activity implements View.OnClickListener {

	private List<String> images = new ArrayList<String>();
	/**
	 * Kept in tap order, so the returned list, for example [c, a], follows the order the user
	 * picked, not the grid order.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_image);

		((TextView) findViewById(R.id.ec_title)).setText("选择图片");
		findViewById(R.id.ec_back).setOnClickListener(this);
		Button btn_ok = (Button) findViewById(R.id.ec_title_right);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setText("完成");
		btn_ok.setOnClickListener(this);

		// Loading before setting the adapter means the first layout already sees every path; the
		// query runs on the main thread.
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gv_select_image);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// A second tap on the same path unticks it, so a path is never in the list twice.
				if (selected.contains(path)) {
					selected.remove(path);
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 从媒体库读取图片的本地路径，最新的在前
	private void loadImages() {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query can return null, which leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				images.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.ec_title_right:
			// With nothing ticked no result is set, so the caller sees RESULT_CANCELED, the same
			// as after the back button.
			if (selected.size() != 0) {
				Intent data = new Intent();
				data.putStringArrayListExtra("imageurls", selected);
				setResult(RESULT_OK, data);
			}
			finish();
			break;
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so the image and tick state below are set for every position,
			// not only for new views.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.select_image_item, null);
			}
			String path = images.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_select_image);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, one sixteenth of the pixels; for
			// example 4000x3000 becomes 1000x750.
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(path, options));
			((CheckBox) convertView.findViewById(R.id.cb_select_image)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
