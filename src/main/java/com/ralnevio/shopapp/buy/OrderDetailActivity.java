/*
 * Shows one order passed in through the launching Intent: its status, total and a list of its
 * goods, plus a pay button that stays visible only when the order is not marked complete. onCreate
 * must call init first, because init loads the order field that both the list adapter and the pay
 * handler read. The adapter is an inner class, so each row can read the enclosing order for its
 * picture. Paying copies the user id, total, shop id and title into a PayOrder and hands it to a
 * payment-method screen together with the order id and number.
 */
package com.ralnevio.shopapp.buy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OrderDetailActivity extends Activity {

	/**
	 * Filled from the "order" extra in init and null until then, so nothing that reads it may run
	 * before init.
	 */
	private OrderDetail  order;
	private final int ORDER_INCOMPLETE = 1;
	private final int ORDER_COMPLETE = 2;
	private HashSet<Integer> checkedIds = new HashSet<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		init();
		setListviewEvent();
		setPayEvent();
		ImageButton back =(ImageButton)findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 初始化数据
	 * */
	private void init(){
		order = (OrderDetail) getIntent().getSerializableExtra("order");
		// A missing "type" extra counts as a complete order, so the pay button shows only when the
		// caller passes some value other than ORDER_COMPLETE, for example ORDER_INCOMPLETE; any
		// such value also shows the incomplete status text.
		Integer type = getIntent().getIntExtra("type", ORDER_COMPLETE);
		if(type == ORDER_COMPLETE){
			((TextView)findViewById(R.id.order_status)).setText("已完成");
			findViewById(R.id.pay).setVisibility(View.GONE);
		}else{
			((TextView)findViewById(R.id.order_status)).setText("未完成");
		}
		((TextView)findViewById(R.id.order_total)).setText(order.getOrderTotal());
	}

	/**
	 * 初始化listview
	 * */
	private void setListviewEvent(){
		ArrayList<OrderDetail.GoodsDetail> goodsList = order.getGoodsList();
		ListView listview = (ListView) findViewById(R.id.listview);
		OrderDetailAdapter adapter  = new OrderDetailAdapter(goodsList, this);
		listview.setAdapter(adapter);
	}

	class  OrderDetailAdapter extends BaseAdapter{
		private Context context;
		private List<OrderDetail.GoodsDetail> orders;
		private LayoutInflater inflater;
		/**
		 * Holds a reference to the caller's list itself, so getCount and getItem reflect whatever
		 * that list contains when the ListView asks.
		 */
		public OrderDetailAdapter(ArrayList<OrderDetail.GoodsDetail> orders,
				Context context) {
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			OrderDetail.GoodsDetail goods = orders.get(position);
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is not reused, so every view
			// is looked up again here for each row.
			View view= inflater.inflate(R.layout.order_detail_item, null);
			TextView title = (TextView)view.findViewById(R.id.order_title);
			TextView price = (TextView)view.findViewById(R.id.order_price);
			TextView number =(TextView)view.findViewById(R.id.order_number);
			TextView sum = (TextView)view.findViewById(R.id.order_sum);
			TextView total = (TextView)view.findViewById(R.id.order_goods_total);
			TextView count = (TextView)view.findViewById(R.id.order_goods_count);
			title.setText(goods.getName());
			price.setText(goods.getPrice());
			number.setText(goods.getNumber());
			sum.setText(goods.getSubTotal());
			// The count and total fields repeat the same quantity and subtotal already written to
			// number and sum.
			count.setText(goods.getNumber());
			total.setText(goods.getSubTotal());
			ImageView icon = (ImageView)view.findViewById(R.id.icon_image);
			// Every row loads the same picture, taken from the order's own URL rather than from
			// the goods entry at this position.
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(order.getPictureUrl(), icon));
			return view;
		}

	}
	/**
	 * 设置支付事件
	 * */
	private void setPayEvent(){
		Button pay = (Button)findViewById(R.id.pay);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PayOrder payOrder = new PayOrder();
				LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
				// A missing login record and a logged-in id of 0 both lead to user id "0".
				if(lr != null && lr.id != 0) {
					//已经登录，则设置用户id
					payOrder.setUserId(String.valueOf(lr.id));
				} else {
					//未登录，则用户id是0
					payOrder.setUserId("0");
				}
				payOrder.setGoodsAmount(order.getOrderTotal());
				payOrder.setShopId(order.getShopId());
				payOrder.setTitle(order.getTitle());

				// Starts the PayWayActivity from the view.ecommerce package with "type" set to
				// "order"; the order id and number travel as strings in the same extras as the
				// PayOrder.
				Intent intent = new Intent(OrderDetailActivity.this,
						com.ralnevio.shopapp.view.ecommerce.PayWayActivity.class);
				intent.putExtra("type", "order");
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", payOrder);
				bundle.putString("orderId", order.getOrderId());
				bundle.putString("orderNo", order.getOrderNo());
				System.out.println("orderid: " + order.getOrderId());
				System.out.println("orderNo: " + order.getOrderNo());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}


}
