// Stand-in for the Alipay payment wrapper (the payment SDK is not served here): it holds the result listener; no payment is made.
package com.ralnevio.shopapp.buy.alipay;

public class Alipay {

	public interface PayResult {
		void onSuccess();

		void onFailed();
	}

	private PayResult mPayResult;

	public void setOnPayResult(PayResult payResult) {
		mPayResult = payResult;
	}
}
