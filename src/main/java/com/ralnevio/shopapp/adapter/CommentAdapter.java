/*
 * Loads comments page by page through a "getcomments" action and shows them as rows. loadData
 * submits the action; on success the result list replaces or extends the rows, refenceComplete is
 * called, and the page counter advances. When attached to a PullRefenceList, pulling clears the
 * rows and reloads from page 0, and the footer appends the next page. Type and subject id are
 * added to the action as parameters, so they should be set before loading.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.action.CommentAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.result.CommentItem;
import com.ralnevio.shopapp.protocol.result.CommentItemsResult;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

public class CommentAdapter extends ArrayListAdapter<SoapItem> {

	private CommentAction mAction;

	/**
	 * Holds the next page to request: refresh sets it to 0, a success moves it to 1, and a footer
	 * click then asks for page 1; an error leaves it unchanged, so the same page is asked for
	 * again.
	 */
	private int page = 0;

	public CommentAdapter(Context context) {
		super(context);
		mAction = new CommentAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getcomments");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_comment_item, null);
		// Every item is cast to CommentItem, although the list is typed as SoapItem.
		CommentItem item = (CommentItem) mList.get(position);
		convertView.setTag(item);
		TextView userName = (TextView) convertView.findViewById(R.id.comment_userName);
		userName.setText(item.getUserName());
		TextView date = (TextView) convertView.findViewById(R.id.comment_date);
		date.setText(item.getDate());
		TextView content = (TextView) convertView.findViewById(R.id.comment_content);
		content.setText(item.getContent());

		return convertView;
	}

	@Override
	public void moveToFristPage() {
		page = 0;
		mAction.setPage(page);
	}

	@Override
	public void moveToNextPage() {
		mAction.setPage(page);
	}

	public void setType(int type) {
		mAction.addJsonParam("type", type);
	}

	public void setSubjectId(int subjectId) {
		mAction.addJsonParam("SubjectId", subjectId);
	}

	public void loadData() {
		loadData(false);
	}

	public void loadData(final boolean isAdd) {
		showProgress();
		mAction.setActionListener(new SoapAction.ActionListener<CommentItemsResult>() {

			@Override
			public void onSucceed(CommentItemsResult result) {
				if (isAdd) {
					addItems(result.list);
				} else {
					setList(result.list);
				}
				refenceComplete(result.list);
				page += 1;

			}

			@Override
			public void onError(int resultCode) {
				refenceComplete(null);
			}

		});
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}

	@Override
	public void setListView(ListView view) {
		super.setListView(view);
		// The adapter attaches itself to the view here, so callers need not call setAdapter.
		view.setAdapter(this);
		if (mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView).setonRefreshListener(new PullRefenceList.OnRefreshListener() {

				@Override
				public void onRefresh() {
					removeAll();
					moveToFristPage();
					loadData();
				}
			});
			((PullRefenceList) mListView).setFootOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}

}
