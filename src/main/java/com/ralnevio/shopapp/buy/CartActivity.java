/*
 * Shows the logged-in user's shopping cart and lets the user pick items to check out. init either
 * sends users who are not logged in to the login screen and closes, or fetches the cart from the
 * server behind a progress dialog and binds the returned orders to the list. Each row's checkbox
 * calls updateTotal, which keeps the chosen ids, item count and price total in step and refreshes
 * the footer. The submit button passes the chosen ids to the address screen, but only when at
 * least one item is ticked.
 */
package com.ralnevio.shopapp.buy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.protocol.action.CartAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CartResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.LoginActivity;
import com.ralnevio.shopapp.view.ecommerce.ReceiveAddressActivity;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CartActivity extends Activity {

	private ArrayList<CartOrder> orders;
	private CartAction cartAction;
	private ProgressDialog mProgressDialog;
	/**
	 * total, count and checkedIds change together, and only in updateTotal, so they always
	 * describe the same selection.
	 */
	private float total = 0;
	private int count = 0;
	private HashSet<Integer> checkedIds = new HashSet<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		init();
		setSubmit();
		ImageButton back = (ImageButton) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CartActivity.this.onBackPressed();
			}
		});
	}

	private void setSubmit() {
		Button ok = (Button) findViewById(R.id.cart_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkedIds.isEmpty()) {
					Util.toast(CartActivity.this, "请选择您要购买的商品");
				} else {
					Intent intent = new Intent(CartActivity.this, ReceiveAddressActivity.class);
					intent.putExtra("type", "cart");
					// The HashSet goes into the Intent as a Serializable extra under "orders".
					intent.putExtra("orders", checkedIds);
					startActivity(intent);
				}
			}
		});
	}

	private void init() {
		LoginResult lr = (LoginResult) DataCache.getInstance().get(
				"isLogined");
		// A cached login whose id is 0 counts as not logged in, the same as having no cached
		// login.
		if (lr != null && lr.id!=0) {
			final ListView listview = (ListView) findViewById(R.id.listview);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v,
						int position, long id) {
					Button del = (Button) v.findViewById(R.id.cart_del_item);
					del.setVisibility(View.VISIBLE);
					del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Util.toast(CartActivity.this, "删除商品成功");
						}
					});
					// Returning false leaves the long click unconsumed, so the list's normal click
					// handling still runs.
					return false;
				}
			});
			cartAction = new CartAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "ShopCarList");
			cartAction.addJsonParam("userid", lr.id);
			showProgress();
			ProtocolManager.getProtocolManager().submitAction(cartAction);
			cartAction.setActionListener(new SoapAction.ActionListener<CartResult>() {
				@Override
				public void onSucceed(CartResult result) {
					// The six-second timer in showProgress may already have closed the dialog, so
					// it is dismissed only if it is still showing.
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					orders = result.getOrders();
					OrderAdapter adapter = new OrderAdapter(orders, CartActivity.this);
					listview.setAdapter(adapter);
				}
	
				@Override
				public void onError(int resultCode) {
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					Toast.makeText(CartActivity.this,"连接超时",Toast.LENGTH_LONG).show();
				}
			});
		} else {
			Intent intent = new Intent(this,LoginActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}
	
	protected void showProgress(){
		if(mProgressDialog == null){
			// The dialog is created once and then reused on later calls.
			mProgressDialog  = ProgressDialog.show(this, null, getString(R.string.loading));
		}else if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
		// Closes the dialog after 6000 ms whether or not the request has finished; any exception
		// from dismiss, such as one thrown after the activity is gone, is ignored.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try{
					mProgressDialog.dismiss();
				}catch(Exception e){
					
				}
				
			}
		}, 6000);
	}

	class OrderAdapter extends BaseAdapter {

		private List<CartOrder> orders;
		private Context context;

		public OrderAdapter(ArrayList<CartOrder> orders, Context context) {
			this.orders = orders;
			this.context = context;
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, since orders carry no id for the adapter to
			// use.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final CartOrder order = orders.get(position);
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so its checkbox state has to be rebuilt from
			// checkedIds each time.
			View view = mInflater.inflate(R.layout.cart_item, null);
			TextView title = (TextView) view.findViewById(R.id.cart_title);
			TextView price = (TextView) view.findViewById(R.id.cart_price);
			TextView number = (TextView) view.findViewById(R.id.cart_number);
			TextView shop = (TextView) view.findViewById(R.id.cart_shop);
			title.setText(order.getGoodsName());
			price.setText(order.getGoodsPrice());
			number.setText(order.getGoodsNumber());
			shop.setText(order.getCompanyName());
			ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(order.getPictureUrl(), icon));
			CheckBox check = (CheckBox) view.findViewById(R.id.check);
			// The checked state is restored before the listener is attached, so redrawing a row
			// does not call updateTotal and count the item twice.
			check.setChecked(checkedIds.contains(order.getId()));
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					updateTotal(order, isChecked);
				}
			});
			return view;
		}

	}

	/**
	 * Parses the order's id, quantity and price first; if any of them fails to parse, the method
	 * returns and leaves the selection and totals unchanged.
	 */
	private void updateTotal(CartOrder order, boolean checked) {
		int orderId;
		int number;
		float price;
		try {
			orderId = Integer.valueOf(order.getId());
			number = Integer.valueOf(order.getGoodsNumber());
			price = Float.valueOf(order.getGoodsPrice());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Unticking subtracts and clamps both values at zero; for example, with 2×15.5 and 1×10
		// ticked, count is 3 and total is 41.0, and unticking the first leaves count 1 and total
		// 10.0.
		if (!checked) {
			checkedIds.remove(orderId);
			count -= number;
			if (count<0) {
				count =0;
			}
			total-=number*price;
			if (total<0) {
				total=0;
			}
		} else {
			checkedIds.add(orderId);
			count+=number;
			total+=number*price;
		}
		TextView countTxt = (TextView) findViewById(R.id.cart_total_price);
		Button ok = (Button) findViewById(R.id.cart_ok);
		// The button label shows the number of items chosen, for example "结算(3)" for a count of 3.
		ok.setText("结算(" + String.valueOf(count) + ")");
		countTxt.setText(String.valueOf(total));
	}
}
