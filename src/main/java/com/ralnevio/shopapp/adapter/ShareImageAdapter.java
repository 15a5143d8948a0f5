/*
 * Fills a grid with share image thumbnails, each a square one third of the window width, loaded
 * through FinalBitmap with a memory and disk cache in the app's cache directory. It holds two URL
 * lists: imgurls are the ones drawn, and imgs are the full-size URLs handed to the image pager
 * when not every thumbnail is shown. Tapping a cell opens ImagePagerActivity at that cell's
 * position.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.item.ImagePagerActivity;
import com.chanceapp.guangjiewang.R;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShareImageAdapter extends BaseAdapter {
	private FinalBitmap fb;
	private List<String> imgurls;
	private List<String> imgs;
	private Context context;
	/**
	 * When true, every URL in imgurls is drawn and the same list goes to the pager; when false,
	 * the grid stops at six and the pager gets imgs.
	 */
	private boolean showAll;
	public ShareImageAdapter(Context context,boolean showAll) {
		this.context = context;
		this.showAll = showAll;
		fb = FinalBitmap.create(context);
		fb.configDiskCachePath(context.getCacheDir().getPath());
		// 1024 * 1024 * 5 is 5,242,880 bytes, for both the memory cache and the disk cache.
		fb.configMemoryCacheSize(1024 * 1024 * 5);
		fb.configDiskCacheSize(1024 * 1024 * 5);
		fb.configLoadingImage(R.drawable.ec_image_default);
	}
	
	public void setItems(List<String> imgurls) {
		this.imgurls = imgurls;
	}
	public void setImageLists(List<String> imgs) {
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		// The starting 6 is replaced in both branches; with showAll false, 9 URLs give 6 and 4
		// give 4. setItems must have run first.
		int ret = 6;
		// unless all images are shown, at most 6 are displayed
		if(showAll) {
			ret = imgurls.size();
		} else {
			ret = imgurls.size() > 6 ? 6 : imgurls.size();
		}

		return ret;
	}

	@Override
	public Object getItem(int position) {
		return imgurls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final String item = imgurls.get(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ec_catalog_list_item, null);
		
		ImageView image_icon = (ImageView) view.findViewById(R.id.icon_image);
		fb.display(image_icon, item);
		Util.measureSize(inflater.getContext(), image_icon);
		TextView tv_title = (TextView) view.findViewById(R.id.title);
		tv_title.setVisibility(View.GONE);
		// On a window 1080 pixels wide, each thumbnail is 360 by 360.
		image_icon.setLayoutParams(new RelativeLayout.LayoutParams(Util
				.getWindowWidth(context) / 3, Util.getWindowWidth(context) / 3));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImagePagerActivity.class);

				if(showAll) {
					intent.putExtra("imageUrls", imgurls.toArray(new String[imgurls.size()]));
				}else{
					intent.putExtra("imageUrls", imgs.toArray(new String[imgs.size()]));
				}
				// The tapped position is the pager's start index within whichever list was passed.
				intent.putExtra("image_position", position);
				context.startActivity(intent);
			}
		});

		return view;
	}
	/**
	 * Returns null for a null bitmap; otherwise PNG bytes, where the quality value of 100 does not
	 * change the lossless PNG output.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		byte[] datas = null;
		if(bm != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			datas = baos.toByteArray();
		}
		return datas;
	}
}
