/*
 * Shows the push messages fetched for this device in a list, falling back to a cached copy when
 * the request fails. Building PushAdapter in onCreate submits the "msg_getmsg" request and shows a
 * progress dialog. The parsed entries are stored in the adapter's list and in FileCache under
 * "push", and a redraw is then posted through handle. Tapping an entry that has a usable URL
 * reports the click with "msg_clickurl" and opens the URL in a viewer app.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.base.SoapAction.ActionListener;
import com.ralnevio.shopapp.protocol.result.PushEntryData;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.FileCache;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息通知
 */
public class NotificationActivity extends Activity {
	private PushAdapter adapter;
	private ProgressDialog mProgressDialog;
	/**
	 * The device's Settings.Secure.ANDROID_ID. It is sent as "UUID" in the message request.
	 */
	private String androidId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_push);

		// This must be read before the adapter is built, because the PushAdapter constructor sends
		// androidId with the request.
		androidId = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);  

		ListView listView = (ListView) findViewById(R.id.list);
		TextView tTitle = (TextView) findViewById(R.id.ec_title);
		tTitle.setText(R.string.push_title);

		ImageButton back = (ImageButton)findViewById(R.id.ec_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NotificationActivity.this.finish();
			}
		});
		
		// Creating the adapter starts the network request and the progress dialog, so it must come
		// after setContentView and after androidId is set.
		adapter = new PushAdapter();
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
	}

	/**
	 * Any message redraws the list. The parse and error paths both send 1, so notifyDataSetChanged
	 * runs on the thread that created this Handler, which is the one that constructed the
	 * activity.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg){
			adapter.notifyDataSetChanged();
		}
	};

	public class PushAdapter extends BaseAdapter {

		/**
		 * Filled by parseJson. onError replaces it with whatever FileCache holds under "push",
		 * which can be null.
		 */
		private ArrayList<PushEntryData> list = new ArrayList<PushEntryData>(); 
		public PushAdapter () {
		
			SoapAction<Integer> sAction = new SoapAction<Integer>(ACTION_TYPE.ACTION_COMMON,"msg_getmsg") {
				@Override
				protected Integer parseJson(String json_str) throws Exception {
					JSONObject jsonObj = new JSONObject(json_str);
					int flag = 0;
					if (!jsonObj.isNull("flag")) {
						flag = jsonObj.getInt("flag");
						
						// "msg" is read as a string and then parsed again as a JSON array.
						JSONArray msg = new JSONArray(jsonObj.getString("msg"));
						// The list is filled, cached and redrawn only when flag is 1 and there is
						// at least one entry. Flag 1 with an empty array returns 1 and leaves the
						// list untouched.
						if(flag==1 && msg.length()>0) {
							for(int i=0; i<msg.length(); i++){
								jsonObj = msg.getJSONObject(i);
								PushEntryData data = new PushEntryData();
								data.id = jsonObj.getInt("id");
								data.content = jsonObj.getString("content");
								// "url" is optional. When it is absent, data.url stays null and
								// getView gives the row no click handler.
								if(!jsonObj.isNull("url")) {
									data.url = jsonObj.getString("url");
								}

								data.date = jsonObj.getString("time");

								list.add(data);
							}

							// Saves this result so that onError can show it when a later request
							// fails.
							FileCache.getInstance().put("push", list, true);
							
							handle.sendEmptyMessage(1);
						}
					}
					
					return flag;
				}
			};
			sAction.addJsonParam("AccountID",""+Constants.INDUSTRY_ID);
			sAction.addJsonParam("UUID", androidId);
			sAction.addJsonParam("PhoneType",1);
			sAction.addJsonParam("IP","");
			sAction.setActionListener(new ActionListener<Integer>() {
				
				@Override
				public void onSucceed(Integer result) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				
				@Override
				public void onError(int resultCode) {
					// Falls back to the last cached result. Any exception from the cache read or
					// the cast is ignored, so the dialog below is still dismissed.
					try {
						list = (ArrayList<PushEntryData>) FileCache.getInstance().get("push");
						handle.sendEmptyMessage(1);
					}catch(Exception e) {
						
					}
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
			ProtocolManager.getProtocolManager().submitAction(sAction);
			
			// This creates mProgressDialog, which both listener callbacks then dismiss.
			showProgress();
		}
		
		protected void showProgress() {
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(NotificationActivity.this,
						null, getString(R.string.loading));
			} else if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			
			// Closes the dialog after 16 seconds even if no callback has arrived. Any exception
			// from dismiss is ignored.
			new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 16秒后关闭进度框
                    try {
                    	mProgressDialog.dismiss();
                    }catch(Exception e) {
                    	
                    }
                }
            }, 16*1000);
		}

		@Override
		public int getCount() {
			// Returns 0 when onError loaded null from the cache.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private OnClickListener itemClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the PushEntryData that getView stored on the row.
				PushEntryData data = (PushEntryData)v.getTag();
				SoapAction<Integer> sAction = new SoapAction<Integer>(ACTION_TYPE.ACTION_COMMON,"msg_clickurl") {
					@Override
					protected Integer parseJson(String json_str) throws Exception {
						JSONObject jsonObj = new JSONObject(json_str);
						int flag = 0;
						if (!jsonObj.isNull("flag")) {
							flag = jsonObj.getInt("flag");
						}
						return flag;
					}
				};
				sAction.addJsonParam("AccountID",""+Constants.INDUSTRY_ID);
				sAction.addJsonParam("PhoneType",1);
				// Reports the click with the message id. The reply is only parsed into flag and
				// not used further.
				sAction.addJsonParam("msgid",data.id);
				ProtocolManager.getProtocolManager().submitAction(sAction);
				
				// Any exception from opening the URL, such as no app handling ACTION_VIEW, is
				// ignored.
				try {
					if (data.url != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(data.url));
						startActivity(intent);
					}
				}catch(Exception e){	
				}
			}
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.list_push_item, null);
			PushEntryData data = list.get(position);
			((TextView) view.findViewById(R.id.title)).setText(data.content);
			((TextView) view.findViewById(R.id.snipping)).setText(data.date);
			view.setTag(data);
			
			// Only URLs longer than five characters make the row clickable. For example, "http" (4
			// chars) gets no listener and its right arrow is hidden.
			if(data.url!=null && data.url.length()>5) {
				view.setOnClickListener(itemClickListener);
			}else {
				view.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
	}
}
