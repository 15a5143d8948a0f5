package com.ralnevio.shopapp.protocol.result;

/** Upgradeorders: {flag, msg}, read as ShopCarOrder's; a refusal (flag not 1) fails the parse, so it reaches onError. */
public class UpdateOrderStatusResult extends ShopCart2OrderResult {
	private static final long serialVersionUID = 1L;
}
