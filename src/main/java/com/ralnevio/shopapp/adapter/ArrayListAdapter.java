package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralnevio.shopapp.widget.PullRefenceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: rows backed by mList, paged loading through moveToFristPage and
 * moveToNextPage, and the loading state of a PullRefenceList (header for first pages and
 * refreshes, the "more" footer for the next page).
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();
	protected Context mContext;
	protected LayoutInflater inflater;
	protected ListView mListView;

	public ArrayListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** Replaces the rows with a copy of list (null gives no rows). */
	public void setList(List<T> list) {
		mList.clear();
		if (list != null)
			mList.addAll(list);
		notifyDataSetChanged();
	}

	/** Appends a page of rows. */
	public void addItems(List<T> list) {
		if (list != null)
			mList.addAll(list);
		notifyDataSetChanged();
	}

	public void removeAll() {
		mList.clear();
		notifyDataSetChanged();
	}

	/** A load has started. */
	public void showProgress() {
		if (mListView instanceof PullRefenceList)
			((PullRefenceList) mListView).onLoading();
	}

	/**
	 * A load has ended with page, the rows it brought, or null when it failed. A page with rows
	 * offers the "more" footer; an empty page is the end of the list, so the footer goes. A failure
	 * leaves the footer as it was, so a tap retries the same page.
	 */
	public void refenceComplete(List<?> page) {
		if (mListView instanceof PullRefenceList) {
			PullRefenceList list = (PullRefenceList) mListView;
			list.onRefreshComplete();
			if (page != null) {
				if (page.isEmpty())
					list.hiddenFoot();
				else
					list.showFoot();
			}
		}
	}

	public abstract void moveToNextPage();

	public abstract void moveToFristPage();

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
