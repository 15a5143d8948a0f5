// Stand-in for the Alipay payment wrapper (the payment SDK is not served here): a payment answers unpaid; only a test may set answerPaid.
package com.ralnevio.shopapp.buy.alipay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ralnevio.shopapp.buy.PayOrder;

public class Alipay2 {

	/** Only a test sets this, to have a payment answer paid. */
	public static boolean answerPaid = false;

	/**
	 * Answers unpaid: says so and leaves the order unpaid. Answered paid, it opens the order list,
	 * as a paid order does.
	 */
	public void pay(Activity activity, String payInfo, PayOrder order, int orderId) {
		if (answerPaid) {
			Intent intent = new Intent();
			intent.setClassName(activity, "com.ralnevio.shopapp.view.ecommerce.MyOrdersActivity");
			activity.startActivity(intent);
			activity.finish();
		} else {
			Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
