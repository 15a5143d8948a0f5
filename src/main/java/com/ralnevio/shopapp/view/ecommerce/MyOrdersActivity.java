/*
 * Lists the logged-in user's orders on two tabs: type 1 for orders to pay and type 2 for completed
 * orders. init reads the cached login; without one it opens LoginActivity and finishes, and
 * otherwise it loads the type 1 list. Each tab click swaps which ListView is visible, recolours
 * the tabs and fetches that list again. getOrderList stores a new CompleteOrderAction in
 * toPayAction and binds a new CompleteOrderAdapter; that adapter's load, refresh and paging all go
 * through the shared field. On the to-pay list, a long press reveals a delete button that sends
 * "DelOrder" and then reloads the list.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.adapter.ArrayListAdapter;
import com.ralnevio.shopapp.buy.OrderDetail;
import com.ralnevio.shopapp.protocol.action.CompleteOrderAction;
import com.ralnevio.shopapp.protocol.action.DelCartItemAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CompleteOrderResult;
import com.ralnevio.shopapp.protocol.result.DelCartResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.widget.PullRefenceList;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 我的订单
 */
public class MyOrdersActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The cached login, set in init. The tab listeners that read lr.id are only attached once lr
	 * is non-null with a non-zero id.
	 */
	private LoginResult lr;
	/**
	 * Shared by the adapter's loadData and paging methods. Each getOrderList call replaces it, so
	 * whichever list was loaded last owns it.
	 */
	private CompleteOrderAction toPayAction;
	/**
	 * Overwritten with the orders from each successful page load.
	 */
	private ArrayList<OrderDetail> orders;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_my_orders);
		orders = new ArrayList<OrderDetail>();
		// init may call finish(), but onCreate still goes on to wire the back button and set the
		// title.
		init();
		ImageButton back = (ImageButton) findViewById(R.id.ec_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = (TextView) findViewById(R.id.ec_title);
		title.setText(R.string.my_orders);
	}

	private void init() {
		lr = (LoginResult) DataCache.getInstance().get(
				"isLogined");
		// An id of 0 counts as not logged in, the same as having no cached login.
		if (lr != null && lr.id != 0) {
			findViewById(R.id.topay).setOnClickListener(this);
			findViewById(R.id.completed).setOnClickListener(this);
			getOrderList(lr.id,1,R.id.topay_listview);
		} else {//需要先登录
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topay:
			findViewById(R.id.topay_listview).setVisibility(View.VISIBLE);
			findViewById(R.id.complete_listview).setVisibility(View.GONE);
			// The chosen tab gets the darker colour "#77848c" and the other tab gets "#a6aeb3".
			// The completed branch below mirrors this.
			findViewById(R.id.topay).setBackgroundColor(
					Color.parseColor("#77848c"));
			findViewById(R.id.completed).setBackgroundColor(
					Color.parseColor("#a6aeb3"));
			// Every tab click fetches again with a fresh action and adapter, so pages loaded
			// earlier on that tab are dropped.
			getOrderList(lr.id,1,R.id.topay_listview);
			break;
		case R.id.completed:
			findViewById(R.id.complete_listview).setVisibility(View.VISIBLE);
			findViewById(R.id.topay_listview).setVisibility(View.GONE);
			findViewById(R.id.completed).setBackgroundColor(
					Color.parseColor("#77848c"));
			findViewById(R.id.topay).setBackgroundColor(
					Color.parseColor("#a6aeb3"));
			getOrderList(lr.id,2,R.id.complete_listview);
			break;
		default:
			break;
		}
	}

	private void getOrderList(int userId,int type,int resId) {
		Log.i("info","userid:"+userId);
		// Asks the "OrderLists" service for the orders, with "userid" and "type" as JSON
		// parameters.
		toPayAction = new CompleteOrderAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "OrderLists");
		toPayAction.addJsonParam("userid", userId);
		toPayAction.addJsonParam("type", type);

		ListView listview = (ListView) findViewById(resId);
		// setListView attaches the new adapter to the ListView, replacing the one from any earlier
		// call for the same list.
		CompleteOrderAdapter adapter = new CompleteOrderAdapter(this);
		adapter.setListView(listview);
		adapter.setType(type);
		// Passing false makes the first response replace the adapter's list rather than extend it.
		adapter.loadData(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The order comes from the tag that getView sets each time it binds a row, not
				// from pos.
				OrderDetail order = (OrderDetail) v.getTag(R.id.tag_item);
				Intent intent = new Intent(MyOrdersActivity.this,OrderDetailActivity.class);
				// Only orders whose status is "5" or "6" pass their express fields to the detail
				// page. A null status would throw here.
				if(order.getOrderstatus().equals("5")||order.getOrderstatus().equals("6")) {
					intent.putExtra("express_type",order.getExpress_type());
					intent.putExtra("express_no", order.getExpress_no());
					intent.putExtra("express_com", order.getExpress_company());
				}
				intent.putExtra("order", order);
				// The "type" extra carries the order's status string, not the tab type.
				intent.putExtra("type", order.getOrderstatus());
				startActivity(intent);
			}

		});
		//未完成订单长按 删除
		if(type == 1) {
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View v, int pos, long id) {
					Button del = (Button)v.findViewById(R.id.order_del_item);
					del.setVisibility(View.VISIBLE);
					del.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View button) {
							showProgress();
							JSONArray  orderIds = new JSONArray ();
							// the order is tagged on the row view, not on the button
							orderIds.put(((OrderDetail)v.getTag(R.id.tag_item)).getOrderId());
							DelCartItemAction action = new DelCartItemAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"DelOrder");
							// The "orderid" parameter is a JSONArray holding the single tagged
							// order id.
							action.addJsonParam("orderid", orderIds);
							ProtocolManager.getProtocolManager().submitAction(action);
							action.setActionListener(new SoapAction.ActionListener<DelCartResult>(){

								@Override
								public void onSucceed(DelCartResult result) {
									// mProgressDialog is not null here, because showProgress set
									// it when the delete button was tapped.
									if(mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									//删除成功后刷新列表
									Util.toast(MyOrdersActivity.this, R.string.del_success);
									// Reloading with the same arguments builds a new action and
									// adapter, so the list shows the server's state after the
									// delete.
									getOrderList(userId,type,resId);
								}

								@Override
								public void onError(int resultCode) {
									if(mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Toast.makeText(MyOrdersActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
								}

							});
						}

					});
					return true;
				}

			});
		}
	}

	/**
	 * Works like a single shared dialog with a fixed loading message. Each call posts an
	 * uncancelled 6000 ms dismissal, so a timer from an earlier call can close a dialog shown by a
	 * later call.
	 */
	protected void showProgress() {
		if(mProgressDialog==null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		} else if(!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		//6秒自动关闭
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				try{
					mProgressDialog.dismiss();
				}catch(Exception e) {}

			}

		}, 6000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds OrderDetail rows to a list and drives refresh and paging through the activity's
	 * toPayAction. mList and mListView are fields it inherits from ArrayListAdapter.
	 */
	class CompleteOrderAdapter extends ArrayListAdapter {

		private LayoutInflater inflater;
		private Context context;
		private int type;
		public CompleteOrderAdapter(Context context) {
			super(context);
			this.context = context;
		}

		public void setType(int type) {
			this.type = type;
		}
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

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			OrderDetail order = (OrderDetail) mList.get(position);
			ViewHolder vh;
			// A row and its ViewHolder are built only when no recycled view is given. The holder
			// is stored under tag_ViewHolder so later binds skip findViewById.
			if (v == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.my_orders_item, null);
				vh = new ViewHolder();
				vh.title = (TextView) v.findViewById(R.id.order_title);
				vh.sum = (TextView) v.findViewById(R.id.order_sum);
				vh.orderNo = (TextView) v.findViewById(R.id.order_number);
				vh.date = (TextView) v.findViewById(R.id.order_date);
				vh.count = (TextView) v.findViewById(R.id.order_goods_count);
				vh.icon = (ImageView) v.findViewById(R.id.icon_image);
				v.setTag(R.id.tag_ViewHolder, vh);
				v.setTag(R.id.tag_item, order);
			} else {
				vh = (ViewHolder) v.getTag(R.id.tag_ViewHolder);
				// The order tag is reset on the recycled path too, so a reused row always carries
				// the order it currently shows.
				v.setTag(R.id.tag_item, order);
			}
			vh.title.setText(order.getTitle());
			vh.orderNo.setText(order.getOrderNo());
			vh.date.setText(order.getAddTime());
			vh.count.setText(order.getGoodsCount());
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(order.getPictureUrl(), vh.icon));

			// When buy_type is "1", the currency view is hidden and the sum shows points: a
			// jfcount of "200" shows as "200" followed by the credits string. Any other buy_type
			// shows the currency view and the order total.
			if(order.getBuy_type().equals("1")) {
				v.findViewById(R.id.order_currency).setVisibility(View.GONE);
				vh.sum.setText(order.getJfcount()+MyOrdersActivity.this.getResources().getString(R.string.credits));
			} else {
				v.findViewById(R.id.order_currency).setVisibility(View.VISIBLE);
				vh.sum.setText(order.getOrderTotal());
			}
			return v;
		}

		@Override
		public void setListView(ListView listView) {
			super.setListView(listView);
			// Setting the list view also makes this adapter the ListView's adapter.
			mListView.setAdapter(this);
			// Pull-to-refresh and the "load more" footer are only wired when the list is a
			// PullRefenceList.
			if (mListView instanceof PullRefenceList) {
				PullRefenceList list = (PullRefenceList) mListView;
				list.setonRefreshListener(new PullRefenceList.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh empties the list and rewinds the action to the first page,
						// then replaces the list with the response.
						removeAll();
						moveToFristPage();
						loadData(false);
					}
				});
				list.setFootOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The footer moves the action to the next page first, then appends that
						// page to what is already loaded.
						moveToNextPage();
						loadData(true);
					}
				});
			}

		}

		/**
		 * With add true, the response is appended; with false, it replaces the list. The listener
		 * on the shared toPayAction is replaced on each call. On error, refenceComplete receives
		 * null. The dialog is not dismissed here, so it closes when the 6-second timer from
		 * showProgress fires.
		 */
		protected void loadData(final boolean add) {
			showProgress();
			toPayAction
					.setActionListener(new SoapAction.ActionListener<CompleteOrderResult>() {

						@Override
						public void onSucceed(CompleteOrderResult result) {
							if (add) {
								addItems(result.orders);
							} else {
								setList(result.orders);
							}
							orders = result.orders;
							refenceComplete(result.orders);
						}

						@Override
						public void onError(int resultCode) {
							refenceComplete(null);
						}
					});
			ProtocolManager.getProtocolManager().submitAction(
					toPayAction);
		}

		@Override
		public void moveToNextPage() {
			// Paging state lives in toPayAction, not in the adapter.
			toPayAction.moveToNextPage();
		}

		@Override
		public void moveToFristPage() {
			toPayAction.moveToFristPage();
		}

	}


	/**
	 * Holds a row's views, found once when the row is inflated and reused on every later bind.
	 */
	class ViewHolder {
		TextView title;
		TextView sum;
		TextView orderNo;
		TextView date;
		TextView count;
		ImageView icon;

	}
}
