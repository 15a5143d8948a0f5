// Stand-in for the Alipay payment wrapper (the payment SDK is not served here): a payment answers unpaid; only a test may set answerPaid.
package com.ralnevio.shopapp.buy.alipay;

import android.app.Activity;

public class Alipay {

	/** Only a test sets this, to have a payment answer paid. */
	public static boolean answerPaid = false;

	public interface PayResult {
		void onSuccess();

		void onFailed();
	}

	private PayResult mPayResult;

	public void setOnPayResult(PayResult payResult) {
		mPayResult = payResult;
	}

	/** Answers the listener set before: unpaid (onFailed), or paid (onSuccess) when a test asked for it. */
	public void pay(Activity activity, String payInfo) {
		if (mPayResult == null) {
			return;
		}
		if (answerPaid) {
			mPayResult.onSuccess();
		} else {
			mPayResult.onFailed();
		}
	}
}
