/*
 * Loads one topic's pages with a "GetSpecialTopic" request and shows them in a ViewFlow through
 * TopicDetailAdapter, with a trailing "view more" page. The topic id, mapping and theme name come
 * from the starting intent. A progress dialog covers the load and is dismissed on success, on
 * error, after 10 seconds, or when the activity is destroyed. A receiver for "topic_detail_finish"
 * closes the activity; the adapter sends that broadcast after its view-more button is tapped.
 */
package com.ralnevio.shopapp.view.topic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.action.TopicAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.TopicInResult;
import com.ralnevio.shopapp.protocol.result.TopicItem;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;

import org.taptwo.android.widget.ViewFlow;

public class TopicDetailActivity extends Activity implements View.OnClickListener {

	protected Gallery gallery;
	private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
	private TopicItem.Mapping mapping;
	private ProgressDialog mProgressDialog;

	/**
	 * Finishes the activity when the adapter's "topic_detail_finish" broadcast arrives.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("topic_detail_finish".equals(action)) {
				finish();
			}
			abortBroadcast();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_activity);
		init();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter("topic_detail_finish");
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also closes the dialog if the activity goes away while the request is still pending.
		mProgressDialog.dismiss();
		
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	private void init() {
		findViewById(R.id.ec_back).setOnClickListener(this);

		// Falls back to id 0 when the extra is absent.
		int topicId = getIntent().getIntExtra("topicId", 0);
		this.mapping = (TopicItem.Mapping) getIntent().getSerializableExtra("mapping");
		final String themeName = getIntent().getStringExtra("themeName");

		((TextView) findViewById(R.id.ec_title)).setText(themeName);
		
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		// Fallback that closes the dialog after 10000 ms even if no callback arrives; the empty
		// catch swallows any failure from dismissing a dialog whose window is already gone.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {}
			}
		}, 10000);
		
		TopicAction action = new TopicAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"GetSpecialTopic");
		action.addJsonParam("id", topicId);
		action.setActionListener(new SoapAction.ActionListener<TopicInResult>() {

			@Override
			public void onSucceed(TopicInResult result) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				
				// Replaces the field with the server's list before the sentinel is added.
				topics = result.getTopics();
				// This item is appended as the last page, and the adapter draws an id of -1 as the
				// "view more" page, which the page count leaves out, so 3 topics show "1/3" to
				// "3/3".
				topics.add(new TopicItem(-1));

				ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
				TopicDetailAdapter adapter = new TopicDetailAdapter(
						TopicDetailActivity.this, themeName);
				viewFlow.setAdapter(adapter);
				adapter.setList(topics);
				// The mapping is only used when the view-more button is clicked, so setting it
				// after the adapter is attached is enough.
				adapter.setMapping(mapping);

			}

			@Override
			public void onError(int resultCode) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

		});
		// Sends the request; the listener above runs when it completes.
		ProtocolManager.getProtocolManager().submitAction(action);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		default:
			break;
		}
	}
}
