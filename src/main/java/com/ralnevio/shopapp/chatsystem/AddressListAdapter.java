/*
 * Passes AddressListAdapterNews a list this class keeps: the private constructor gives the same
 * ArrayList to the superclass and stores it, so setList refills that very object in place before
 * notifying.
 */
package com.ralnevio.shopapp.chatsystem;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list of AddressListAdapterNews, filled through setList.
 */
public class AddressListAdapter extends AddressListAdapterNews {

	private final List<FriendEntity> mFriends;

	public AddressListAdapter(Context context, int layoutResId, ListView listView) {
		this(context, new ArrayList<FriendEntity>(), layoutResId, listView);
	}

	private AddressListAdapter(Context context, List<FriendEntity> friends, int layoutResId,
			ListView listView) {
		super(context, friends, layoutResId, listView);
		mFriends = friends;
	}

	public void setList(List<FriendEntity> list) {
		mFriends.clear();
		if (list != null)
			mFriends.addAll(list);
		notifyDataSetChanged();
	}
}
