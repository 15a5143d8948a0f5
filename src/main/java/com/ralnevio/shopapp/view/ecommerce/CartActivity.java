/*
 * Shows the logged-in user's shopping cart and tracks which items are selected for checkout. init
 * checks the cached login. Without a nonzero user id it opens the login screen and finishes;
 * otherwise it wires the list listeners and loads the cart through updateOrderList, which replaces
 * orders and the adapter when the server answers. The fields checkedIds, total and count hold the
 * selection: item checkboxes change them through updateTotal, the select-all box rebuilds or
 * clears them, and the submit button passes checkedIds to the address screen. isAllfalse decides
 * whether unchecking select-all also clears the selection.
 */
package com.ralnevio.shopapp.view.ecommerce;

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

import com.ralnevio.shopapp.buy.CartOrder;
import com.ralnevio.shopapp.protocol.action.CartAction;
import com.ralnevio.shopapp.protocol.action.DelCartItemAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CartResult;
import com.ralnevio.shopapp.protocol.result.DelCartResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class CartActivity extends Activity {

	private CartAction cartAction;
	/**
	 * Replaced on every successful load and shared by reference with the current adapter.
	 */
	private ArrayList<CartOrder> orders;
	private ListView listview;
	private OrderAdapter adapter;
	private CheckBox check_all;
	private Button ok;
	private TextView countTxt;
	/**
	 * Sum of quantity times price over the selected items, shown in countTxt.
	 */
	private float total = 0f;
	/**
	 * Sum of quantities over the selected items, shown on the submit button.
	 */
	private int count = 0;
	/**
	 * Ids of the selected orders; a set, so adding an id twice counts it once there.
	 */
	private HashSet<Integer> checkedIds = new HashSet<Integer>();
	/**
	 * Set true by clicks on select-all and when every item becomes checked, set false when an item
	 * is unchecked, so unchecking one item turns select-all off without wiping the other
	 * selections.
	 */
	private boolean isAllfalse;
	/**
	 * Created lazily by showProgress and reused afterwards.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_cart);
		
		init();	
		
		setSubmit();
		
		ImageButton back=(ImageButton) findViewById(R.id.ec_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		TextView text=(TextView) findViewById(R.id.ec_title);
		text.setText(R.string.cart);
	}

	private void setSubmit() {
		// This local shadows the ok field but looks up the same button.
		Button ok = (Button) findViewById(R.id.cart_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkedIds.isEmpty()) {
					Util.toast(CartActivity.this, R.string.select_goods_to_pay);
				}else {
					Intent intent = new Intent(CartActivity.this,ReceiveAddressActivity.class);
					intent.putExtra("type", "cart");
					// The HashSet is sent as a Serializable extra; "type" = "cart" tells the
					// receiving screen where the ids came from.
					intent.putExtra("orders",checkedIds);
					startActivity(intent);
				}
			}
		});
		
	}

	private void init() {
		countTxt = ((TextView) findViewById(R.id.cart_total_price));
		ok = (Button) findViewById(R.id.cart_ok);
		check_all = ((CheckBox) findViewById(R.id.checkall));
		check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				if (isCheck) {
					// Select-all rebuilds the selection from zero. For example, orders 2 × 3.5 and
					// 1 × 10 give total 17.0 and the label 结算(3).
					if (orders != null && orders.size() > 0) {
						total = 0;
						count = 0;
						for (int i = 0; i < orders.size(); i++) {
							checkedIds.add(orders.get(i).getId());
							total += Integer.valueOf(orders.get(i).getGoodsNumber()) * Float.valueOf(orders.get(i).getGoodsPrice());
							count += Integer.valueOf(orders.get(i).getGoodsNumber());
						}
						countTxt.setText(""+ total);
						ok.setText("结算(" + count +")");
					}
				} else if(isAllfalse){
					checkedIds.removeAll(checkedIds);
					total = 0;
					count = 0;
					countTxt.setText(""+ total);
					ok.setText("结算(" + count + ")");
				}
				
				// Redraws the rows so each checkbox picks up its state from checkedIds in getView.
				if(adapter != null )
					adapter.notifyDataSetChanged();
			}
		});
		
		check_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAllfalse = true;
			}
		});
		
		check_all.setVisibility(View.VISIBLE);
		// The login result is cached under "isLogined"; an id of 0 is treated as not logged in.
		final LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
		if(lr!=null && lr.id!=0){
			listview = (ListView) findViewById(R.id.listview);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int pos, long id) {
					// A long press reveals this row's delete button and binds it to the pressed
					// position.
					Button del = (Button) view.findViewById(R.id.cart_del_item);
					del.setVisibility(View.VISIBLE);
					del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgress();
							JSONArray orderIds = new JSONArray();
							// The request carries a one-element JSON array of cart ids under
							// "shopcarid".
							orderIds.put(orders.get(pos).getId());
							DelCartItemAction action = new DelCartItemAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"DelShopCar");
							action.addJsonParam("shopcarid", orderIds);
							ProtocolManager.getProtocolManager().submitAction(action);
							action.setActionListener(new SoapAction.ActionListener<DelCartResult>() {

								@Override
								public void onSucceed(DelCartResult result) {
									if (mProgressDialog.isShowing()) 
										mProgressDialog.dismiss();
									
									Util.toast(CartActivity.this, R.string.del_success);
									// After a successful delete the list is reloaded. If the
									// deleted item was selected, its amount leaves total and count
									// by the same path as unchecking.
									updateOrderList(lr.id);
									if (checkedIds.contains(orders.get(pos).getId()))
										updateTotal(orders.get(pos), false);
								}

								@Override
								public void onError(int resultCode) {
									if (mProgressDialog.isShowing()) 
										mProgressDialog.dismiss();
									
									Toast.makeText(CartActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
								}
							});
							
						}
					});
					// Returning false reports the long press as not handled.
					return false;
				}
			});
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int postion, long id) {		
				}
			});
			
			updateOrderList(lr.id);
		}else{
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Each call builds a fresh ShopCarList request for the user. Success dismisses the dialog,
	 * swaps in the returned orders and sets a new adapter; an error only dismisses the dialog and
	 * shows a timeout toast.
	 */
	private void updateOrderList(int userId){
		cartAction = new CartAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"ShopCarList");
		cartAction.addJsonParam("userid", userId);
		showProgress();
		ProtocolManager.getProtocolManager().submitAction(cartAction);
		cartAction.setActionListener(new SoapAction.ActionListener<CartResult>() {

			@Override
			public void onSucceed(CartResult result) {
				if (mProgressDialog.isShowing()) 
					mProgressDialog.dismiss();
				
				orders = result.getOrders();
				adapter = new OrderAdapter(orders, CartActivity.this);
				listview.setAdapter(adapter);
			}

			@Override
			public void onError(int resultCode) {
				if (mProgressDialog.isShowing()) 
					mProgressDialog.dismiss();
				
				Toast.makeText(CartActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Reuses one dialog, showing it only if hidden. Whatever the request state, a 6000 ms timer
	 * dismisses it, and any exception from that dismiss is swallowed.
	 */
	protected void showProgress(){
		if(mProgressDialog==null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) { // 当加载框没有打开的时候
			mProgressDialog.show();
		}
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 6000);
	}
	
	/**
	 * Parses id, quantity and price first; if any parse throws, the trace is printed and the
	 * selection stays unchanged. Unchecking 2 × 3.5 from total 17.0 and count 3 leaves 10.0 and 1.
	 * The results are clamped at zero so rounding or stale sums cannot show negatives.
	 */
	private void updateTotal(CartOrder order, boolean checked) {
		int orderId=0,number=0;
		float price=0;
		try {
			orderId = Integer.valueOf(order.getId());
			number = Integer.valueOf(order.getGoodsNumber());   //得到商品的数量
			price = Float.valueOf(order.getGoodsPrice());		//得到商品的价格
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		if (!checked) {
			isAllfalse = false;
			check_all.setChecked(false);
			checkedIds.remove(orderId);
			count -= number;
			if (count < 0)
				count = 0;
			
			total -= (number * price);
			if (total < 0)
				total = 0f;
			
		} else {
			checkedIds.add(orderId);
			count += number;
			total += (number * price);
			// When every order is selected, select-all is ticked. If that changes its state, its
			// listener recomputes total and count from all orders before the labels below are
			// written.
			if(checkedIds.size() == orders.size()){
				check_all.setChecked(true);
				isAllfalse = true;
			}
		}
		
		ok.setText("结算(" + String.valueOf(count) + ")");
		countTxt.setText(String.valueOf(total));
	}

	/**
	 * Builds one row per cart order; item ids are just positions.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			final CartOrder order = orders.get(position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call rather than reusing v. Its checkbox is set
			// from checkedIds before the listener is attached, so binding a row never triggers
			// updateTotal.
			View view = inflater.inflate(R.layout.ec_cart_item, null);

			TextView title = (TextView) view.findViewById(R.id.cart_title);
			TextView price = (TextView) view.findViewById(R.id.cart_price);
			TextView number = (TextView) view.findViewById(R.id.cart_number);
			TextView shop = (TextView) view.findViewById(R.id.cart_shop);
			
			title.setText(order.getGoodsName());
			price.setText(order.getGoodsPrice());
			number.setText(order.getGoodsNumber());
			shop.setText(order.getCompanyName());

			ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(order.getPictureUrl(), icon));

			CheckBox check = (CheckBox) view.findViewById(R.id.check);
			check.setChecked(checkedIds.contains(order.getId()));
			// Each user toggle adds or removes this order's amount through updateTotal.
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
}
