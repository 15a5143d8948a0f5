package com.ralnevio.shopapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The category tab strip. The headline panel shows while the headline tab is selected.
 */
public class IndexerBarGallery extends Gallery {

	private int mTabId;
	private View mHeadline;

	public IndexerBarGallery(Context context) {
		super(context);
		init();
	}

	public IndexerBarGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showHeadline(view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setTabId(int tabId) {
		mTabId = tabId;
	}

	public void setHeadline(View headline) {
		mHeadline = headline;
		showHeadline(getSelectedView());
	}

	/** Selects the tab at index and scrolls it into view. */
	public void toIndex(int index) {
		if (getAdapter() == null || index >= getAdapter().getCount())
			return;
		setSelection(index, true);
		showHeadline(getSelectedView());
	}

	private void showHeadline(View selected) {
		if (mHeadline == null || selected == null)
			return;
		boolean headline = selected instanceof IndexBarItemView
				&& ((IndexBarItemView) selected).isHeadline();
		mHeadline.setVisibility(headline ? View.VISIBLE : View.GONE);
	}
}
