package com.ralnevio.shopapp.view.ecommerce.item;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.shopapp.widget.imagezoomview.GestureImageView;
import com.chanceapp.guangjiewang.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 大图浏览：左右滑动查看 "imageUrls" 中的图片，从 "image_position" 开始；
 * 每一页是 ImageViewZommActivity 的可缩放视图（imageviewzoom_layout）
 */
public class ImagePagerActivity extends Activity {

	private String[] imageUrls;
	private TextView tv_indicator;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);

		imageUrls = getIntent().getStringArrayExtra("imageUrls");
		int position = getIntent().getIntExtra("image_position", 0);

		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.info_default);

		tv_indicator = (TextView) findViewById(R.id.tv_image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager_image);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(position);
		showIndicator(position);
	}

	private void showIndicator(int position) {
		tv_indicator.setText((position + 1) + "/" + imageUrls.length);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.imageviewzoom_layout, container, false);
			GestureImageView zoomView = (GestureImageView) page.findViewById(R.id.zoomView);
			fb.display(zoomView, imageUrls[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
