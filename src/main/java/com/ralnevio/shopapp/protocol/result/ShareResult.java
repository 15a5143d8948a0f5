package com.ralnevio.shopapp.protocol.result;

/** share: {flag, msg, addjifen}, the form sign answers in: the credits the share earned, or why it was refused. */
public class ShareResult extends SignResult {
	private static final long serialVersionUID = 1L;
}
