/*
 * Lets the user pay for a PayOrder received in the launching Intent, either through Alipay or in
 * cash on arrival. The "type" extra picks the Alipay path: "buy" first creates the order on the
 * server and pays with the id it returns, while "order" pays an existing order whose id arrives as
 * a string extra. Paying fetches the shop's payment account, runs the Alipay payment and, on
 * success, updates the order status on the server before opening the orders list and closing.
 * Every network step shows the shared progress dialog and hides it in both its success and error
 * callbacks. The cash option only offers to dial the shop.
 */
package com.ralnevio.shopapp.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.buy.alipay.Alipay;
import com.ralnevio.shopapp.protocol.action.AddOrderAction;
import com.ralnevio.shopapp.protocol.action.PayAccountAction;
import com.ralnevio.shopapp.protocol.action.UpdateOrderStatusAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.AddOrderResult;
import com.ralnevio.shopapp.protocol.result.PayAccountResult;
import com.ralnevio.shopapp.protocol.result.UpdateOrderStatusResult;
import com.ralnevio.shopapp.utils.Util;
import com.ralnevio.shopapp.view.ecommerce.MyOrdersActivity;
import com.chanceapp.guangjiewang.R;

import org.json.JSONArray;

/**
 * 选择支付方式
 * */
public class PayWayActivity extends Activity{
	
	private PayOrder order;
	/**
	 * One dialog shared by every network step and created lazily in showProgress; the callbacks
	 * call isShowing on it, which works because each request path calls showProgress before it
	 * submits.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Read from the "type" extra; only "buy" or "order", in any letter case, makes the Alipay
	 * button do anything.
	 */
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_way);
		init();
		setAliEvent();
		setCashEvent();
		ImageButton back =(ImageButton)findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void init(){
		order = (PayOrder) getIntent().getSerializableExtra("order");
		type = getIntent().getStringExtra("type");
	}

	private void setAliEvent(){
		Button ali = (Button)findViewById(R.id.pay_ali);
		ali.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equalsIgnoreCase("buy")){
					order.setPayWay("alipay");
					JSONArray arr = new JSONArray();
					// AddOrder takes a JSON array of orders, which here holds just this one.
					arr.put(order.toJson());
					AddOrderAction addOrderAction = new AddOrderAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "AddOrder");
					addOrderAction.addJsonParam("order", arr);

					showProgress();
					ProtocolManager.getProtocolManager().submitAction(addOrderAction);
					// On success, the order id returned by the server goes straight into pay for
					// the same shop.
					addOrderAction.setActionListener(new SoapAction.ActionListener<AddOrderResult>() {
						@Override
						public void onSucceed(AddOrderResult results) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							pay(order.getShopId(), "alipay", results.getOrderId());
						}

						@Override
						public void onError(int error) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
						}

					});

				}else if(type.equalsIgnoreCase("order")){

					// The orderId extra is a string here and must parse as an int, otherwise
					// Integer.valueOf throws NumberFormatException.
					pay(order.getShopId(), "alipay", Integer.valueOf(getIntent().getStringExtra("orderId")));

				}
			}
		});
	}

	/**
	 * shopId and type select which pay account to fetch; orderId is final because the nested
	 * Alipay and status-update callbacks still use it after this method returns.
	 */
	private void pay(String shopId, String type, final int orderId) {
		PayAccountAction payAccountAction = new PayAccountAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "GetPayAccount");
		payAccountAction.addJsonParam("companyid", shopId);
		payAccountAction.addJsonParam("type", type);

		showProgress();
		ProtocolManager.getProtocolManager().submitAction(payAccountAction);
		payAccountAction.setActionListener(new SoapAction.ActionListener<PayAccountResult>() {
			@Override
			public void onSucceed(PayAccountResult results) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Alipay starts only when the partner id, account and public key are all
				// non-empty; otherwise a toast reports the failure and no payment begins.
				if(!Util.isEmpty(results.getPartnerId()) && !Util.isEmpty(results.getAccount()) &&
						!Util.isEmpty(results.getBusinessPublicKey())){
					WiseSiteApplication.getContext().setBusinessPublicKey(results.getBusinessPublicKey());
					Alipay alipay = new Alipay();
					alipay.setOnPayResult(new Alipay.PayResult() {
						@Override
						public void onSuccess() {
							// The order is marked on the server only after Alipay reports success;
							// once the server accepts, the orders list opens and this screen
							// finishes, so going back does not return to it.
							UpdateOrderStatusAction updateOrderStatusAction = new UpdateOrderStatusAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "Upgradeorders");
							updateOrderStatusAction.addJsonParam("orderid", orderId);
							showProgress();
							ProtocolManager.getProtocolManager().submitAction(updateOrderStatusAction);
							updateOrderStatusAction.setActionListener(new SoapAction.ActionListener<UpdateOrderStatusResult>() {
								@Override
								public void onSucceed(UpdateOrderStatusResult results) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Intent intent = new Intent(PayWayActivity.this, MyOrdersActivity.class);
									startActivity(intent);
									finish();
								}

								@Override
								public void onError(int error) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onFailed() {

						}
					});
					// The pay string combines the order with the fetched partner id, account and
					// private key and the order id, with null passed as the last argument.
					alipay.pay(PayWayActivity.this, order.toPayString(results.getPartnerId(), results.getAccount(), results.getBusinessPrivateKey(), orderId, null));
				} else {
					Util.toast(PayWayActivity.this, R.string.get_alipay_failed);
				}

			}

			@Override
			public void onError(int error) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(PayWayActivity.this, R.string.connection_timeout, Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Shows the shared dialog, creating it on first use, and posts a dismiss 6000 ms later so the
	 * dialog closes even if no callback hides it. Each call posts its own timer, so with calls at
	 * 0 s and 4 s the first timer closes the dialog at 6 s, only 2 s after the second showing.
	 */
	protected void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Exceptions from a late dismiss, for example after the activity has gone, are
				// swallowed.
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {

				}
			}
		}, 6000);
	}
	private void setCashEvent(){
		Button cash = (Button)findViewById(R.id.pay_cash);
		cash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PayWayActivity.this)
				.setTitle(R.string.arrive_pay)
				.setMessage(R.string.arrive_pay_dial)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL opens the dialer with the shop's number filled in and does
						// not place the call; this screen then finishes.
						Uri uri = Uri.parse("tel:" + order.getShopPhone());
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
						PayWayActivity.this.finish();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					// Choosing no just closes the dialog and leaves this screen open.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
			}
		});
	}
}
