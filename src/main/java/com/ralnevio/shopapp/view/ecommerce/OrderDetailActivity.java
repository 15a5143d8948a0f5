/*
 * Shows one order passed in through the intent extras "order" and "type", with its goods list,
 * total and delivery details. The "type" code decides which status text is shown and which of the
 * pay button, logistics row and confirm-receipt button appear. Paying builds a PayOrder and opens
 * PayWayActivity. The logistics row opens ExpressActivity with the express type and number.
 * Confirming receipt runs UpdateState, which submits an "Upgradeorders" request setting status 6.
 * On success it opens MyOrdersActivity and closes this screen.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.buy.OrderDetail;
import com.ralnevio.shopapp.buy.OrderDetail.GoodsDetail;
import com.ralnevio.shopapp.buy.PayOrder;
import com.ralnevio.shopapp.protocol.action.UpdateOrderStatusAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.base.SoapAction.ActionListener;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.UpdateOrderStatusResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * 类描述：订单详情页
 */
public class OrderDetailActivity extends Activity {
	/**
	 * Read from the "order" intent extra in init. setListviewEvent, the pay listener and the
	 * adapter rows all read it afterwards.
	 */
	private OrderDetail order;
	private ProgressDialog mProgressDialog;
	private Button pay;
	private Button et_queren;
	private RelativeLayout pay_layout;
	private RelativeLayout wuliu_layout;
	private TextView wuliu_compy;
	private TextView wuliu_number;
	/**
	 * 订单未完成标识
	 */
	private final int ORDER_INCOMPLETE = 1;
	/**
	 * 订单已完成标识
	 */
	private final int ORDER_COMPLETE = 2;
	
	/**
	 * These are filled from intent extras only for type "5" or "6" and otherwise stay null.
	 * express_type and express_no are passed on to ExpressActivity.
	 */
	private String express_type;
	private String express_no;
	private String express_com;
	
	private HashSet<Integer> checkedIds = new HashSet<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_order_detail);
		
		// The call order matters. setPayEvent assigns pay, which init uses for type "1". init
		// loads order, which setListviewEvent needs for its goods list.
		setPayEvent();
		init();
		setListviewEvent();
		//图标左侧按钮返回箭头点击事件
		ImageButton back = (ImageButton) findViewById(R.id.ec_back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
				OrderDetailActivity.this.finish();
			}
		});
		//设置标题
		TextView title = (TextView) findViewById(R.id.ec_title);
		title.setText(R.string.order_detail);
	}
	/**
	 * 显示不同状态的订单详情
	 */
	private void init(){
		pay_layout =(RelativeLayout) findViewById(R.id.pay_layout);
		et_queren =(Button) findViewById(R.id.ec_title_right);
		wuliu_layout = (RelativeLayout) findViewById(R.id.wuliu_layout);
		// The row is hidden for types "1" and "3", so it is clickable only when its visibility is
		// not changed. In those cases the express fields have been read from the intent for types
		// "5" and "6".
		wuliu_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,ExpressActivity.class);
				intent.putExtra("express_type", express_type);
				intent.putExtra("express_no", express_no);
				startActivity(intent);
			}
		});
		
		// The "type" extra must be present, because type.equals is called on it directly. Values
		// other than "1", "2", "3", "5" and "6" leave the layout's default status and
		// visibilities.
		order = (OrderDetail) getIntent().getSerializableExtra("order");
		String type = getIntent().getStringExtra("type");
		// Type codes: "2" shows completed and hides pay, "1" shows unfinished with pay visible,
		// "3" shows not shipped, "5" shows shipped with logistics and the confirm button, and "6"
		// shows the finished order with logistics.
		if(type.equals("2")){
			((TextView) findViewById(R.id.order_status)).setText("已完成");
			findViewById(R.id.pay).setVisibility(View.GONE);
		}else if(type.equals("1")){
			((TextView) findViewById(R.id.order_status)).setText("未完成");
			wuliu_layout.setVisibility(View.GONE);
			pay.setVisibility(View.VISIBLE);
		}else if(type.equals("3")){
			((TextView) findViewById(R.id.order_status)).setText("未发货");
			wuliu_layout.setVisibility(View.GONE);
		}else if(type.equals("5")){
			wuliu_compy = (TextView) findViewById(R.id.wuliu_compy);
			wuliu_number = (TextView) findViewById(R.id.wuliu_number);
			express_type = getIntent().getStringExtra("express_type");
			express_no = getIntent().getStringExtra("express_no");
			express_com = getIntent().getStringExtra("express_com");
			((TextView) findViewById(R.id.order_status)).setText("已发货");
			wuliu_compy.setText(express_com);
			wuliu_number.setText(express_no);
			et_queren.setText("确认收货");
			et_queren.setVisibility(View.VISIBLE);
		}else if(type.equals("6")){
			wuliu_compy = (TextView) findViewById(R.id.wuliu_compy);
			wuliu_number = (TextView) findViewById(R.id.wuliu_number);
			express_type = getIntent().getStringExtra("express_type");
			express_no = getIntent().getStringExtra("express_no");
			express_com = getIntent().getStringExtra("express_com");
			((TextView) findViewById(R.id.order_status)).setText("订单已完成");
			wuliu_compy.setText(express_com);
			wuliu_number.setText(express_no);
		}
		
		// This listener is attached for every type, but only type "5" explicitly makes the button
		// visible. The dialog shown here is cancelled in UpdateState.onPostExecute.
		et_queren.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mProgressDialog = ProgressDialog.show(OrderDetailActivity.this,null,"正在处理。。");
				new UpdateState().execute();
			}
		});
		
		// A buy type of "1" means the order was paid in credits. The currency label is hidden and
		// the total is shown as the credit count plus the credits text.
		if(order.getBuy_type().equals("1")){
			findViewById(R.id.order_currency).setVisibility(View.GONE);
			((TextView) findViewById(R.id.order_total)).setText(order.getJfcount()+getResources().getString(R.string.credits));
		}else {
			((TextView) findViewById(R.id.order_total)).setText(order.getOrderTotal());
		}
	}
	
	private void setListviewEvent(){
		// The adapter keeps this list itself, so the rows show the goods of the order read in
		// init.
		ArrayList<GoodsDetail> goodsList = order.getGoodsList();
		ListView listview = (ListView) findViewById(R.id.listview);
		OrderDetailAdapter adapter = new OrderDetailAdapter(goodsList, this);
		listview.setAdapter(adapter);
	}
	
	private void setPayEvent(){
		pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The payment request carries the order total, shop and title. The user id comes
				// from the cached "isLogined" LoginResult.
				PayOrder payOrder = new PayOrder();
				LoginResult lr = (LoginResult) DataCache.getInstance().get("isLogined");
				// A missing login result or an id of 0 is sent as user id "0".
				if (lr==null || lr.id==0){
					payOrder.setUserId("0");
				}else{
					payOrder.setUserId(String.valueOf(lr.id));
				}
				payOrder.setGoodsAmount(order.getOrderTotal());
				payOrder.setShopId(order.getShopId());
				payOrder.setTitle(order.getTitle());
				payOrder.setShopId(order.getShopId());
				Intent intent = new Intent(OrderDetailActivity.this,
						PayWayActivity.class);
				// PayWayActivity receives "type" set to "order", the order id and number, and the
				// PayOrder as a serializable "order" extra.
				intent.putExtra("type", "order");
				intent.putExtra("orderId", order.getOrderId());
				intent.putExtra("orderNo", order.getOrderNo());
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", payOrder);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 
	 * 类描述：订单详情的智能适配
	 */
	class OrderDetailAdapter extends BaseAdapter{
		private List<GoodsDetail> orders;
		private LayoutInflater inflater;
		private Context context;
		
		/**
		 * The inflater is not set here. getView fetches it from the context on each call.
		 */
		public OrderDetailAdapter(ArrayList<GoodsDetail> orders,Context context){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				GoodsDetail goods = orders.get(position);
				
				// Every row is inflated fresh, which replaces any recycled convertView.
				inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.order_detail_item, null);
				TextView title = (TextView) convertView.findViewById(R.id.order_title);
				TextView price = (TextView) convertView.findViewById(R.id.order_price);
				TextView number = (TextView) convertView.findViewById(R.id.order_number);
				TextView sum = (TextView) convertView.findViewById(R.id.order_sum);
				TextView total = (TextView) convertView.findViewById(R.id.order_goods_total);
				TextView count = (TextView) convertView.findViewById(R.id.order_goods_count);
				TextView color = (TextView) convertView.findViewById(R.id.order_color_label);
				TextView size = (TextView) convertView.findViewById(R.id.order_size);
				TextView catagory = (TextView) convertView.findViewById(R.id.order_catagory);
				title.setText(goods.getName());
				// Credit orders show the whole order's jfcount on every row as both total and
				// subtotal, not a per-item amount.
				if(order.getBuy_type().equals("1")){
					convertView.findViewById(R.id.order_currency).setVisibility(View.GONE);
					convertView.findViewById(R.id.TextView02).setVisibility(View.GONE);
					total.setText(order.getJfcount()+getResources().getString(R.string.credits));
					sum.setText(order.getJfcount()+getResources().getString(R.string.credits));
				}else {
					total.setText(goods.getSubTotal());
					sum.setText(goods.getSubTotal());
				}
				price.setText(goods.getPrice());
				number.setText(goods.getNumber());
				count.setText(goods.getNumber());
				// Each attribute shows only the first name of its sub list. For example, attrs
				// [red], [L] append "red;" to the color label and set size to "L". A third
				// attribute is appended with ";" to the category label.
				if(goods.getAttrs().size()>0){
					color.append(goods.getAttrs().get(0).getSub().get(0).getName()+";");
					if(goods.getAttrs().size()>1){
						size.setText(goods.getAttrs().get(1).getSub().get(0).getName());
						if(goods.getAttrs().size()>2){
							catagory.append(goods.getAttrs().get(2).getSub().get(0).getName()+";");
						}
					}
				}
				
				
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon_image);
				ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(goods.getPic(), icon));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	//确认收货
	class UpdateState extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Status 6 is the same code that init shows as a completed order.
			UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(ACTION_TYPE.ACTION_COMMON,"Upgradeorders");
			updateOrderStatusAction.addJsonParam("orderid", order.getOrderId());
			updateOrderStatusAction.addJsonParam("orderstatus", 6);
			// On success, the order list is opened and this screen is closed.
			updateOrderStatusAction.setActionListener(new ActionListener<UpdateOrderStatusResult>() {

				@Override
				public void onSucceed(UpdateOrderStatusResult result) {
					Toast.makeText(OrderDetailActivity.this, "确认成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(OrderDetailActivity.this,MyOrdersActivity.class);
					startActivity(intent);
					OrderDetailActivity.this.finish();
				}
				
				@Override
				public void onError(int resultCode) {
					// Every error code shows the same connection-timeout message, and the screen
					// stays open.
					Toast.makeText(OrderDetailActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(updateOrderStatusAction);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// This runs once doInBackground has returned, that is, after the request is handed to
			// ProtocolManager rather than after the server answers.
			mProgressDialog.cancel();
			super.onPostExecute(result);
		}
	}
	
	
}
