/*
 * Attaches a fixed list of ready-made views as pager pages: a view is added to the container when
 * the pager asks for its position and removed when the page is destroyed, so views are reused
 * rather than rebuilt.
 */
package com.ralnevio.shopapp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the home shortcut pager: each page is one of the given views.
 */
public class HomeViewPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public HomeViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as its key, so an identity comparison is enough
		// here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
