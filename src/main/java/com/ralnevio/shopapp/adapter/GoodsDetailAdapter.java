/*
 * Shows the attribute rows of one product, fetched page by page through a "ProductAttr" action
 * keyed by the product and company ids from the item passed in. Each load submits the action and,
 * on success, either replaces or appends the rows, reports completion and advances the page. A
 * PullRefenceList gets a refresh handler that restarts from page 1 and a footer handler that
 * appends the next page.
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
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.CommentItem;
import com.ralnevio.shopapp.protocol.result.CommentItemsResult;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

public class GoodsDetailAdapter extends ArrayListAdapter<SoapItem> {

	private CommentAction mAction;

	/**
	 * Counting starts at 1 here: refresh sets 1, a success makes it 2, and the next footer click
	 * requests page 2; a failed load does not advance it.
	 */
	private int page = 1;

	public GoodsDetailAdapter(Context context, BussnissItem goods) {
		super(context);
		mAction = new CommentAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "ProductAttr");
		// goods must not be null; no method here changes these ids afterwards.
		mAction.addJsonParam("ProductID", goods.id);
		mAction.addJsonParam("CompanyID", goods.shopId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_comment_item, null);
		// Rows are cast to CommentItem and drawn with the comment layout.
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
		page = 1;
		mAction.setPage(page);
	}

	@Override
	public void moveToNextPage() {
		mAction.setPage(page);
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
		view.setAdapter(this);
		if (mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView).setonRefreshListener(new PullRefenceList.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Rows are cleared before the page is reset and reloaded, so the old rows are
					// gone even if the reload fails.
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
