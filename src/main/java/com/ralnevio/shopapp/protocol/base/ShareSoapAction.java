/*
 * Base for actions that turn a JSON reply into a typed result. onFinish runs the subclass's
 * parseJson, and any exception there is routed to onError. Both outcomes are posted to the
 * listener through the application's mHandler, and both clear isLoading.
 */
package com.ralnevio.shopapp.protocol.base;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.utils.FileCache;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public abstract class ShareSoapAction<T> {
	/**
	 * The SOAP 1.2 envelope version.
	 */
	public final int VERSION = SoapSerializationEnvelope.VER12;
	protected FileCache mCache = FileCache.getInstance();
	private ActionListener<T> listener;
	private boolean isLoading = false;

	private T result;

	public void setActionListener(ActionListener<T> listener) {
		this.listener = listener;
	}

	public interface ActionListener<T> {
		public void onSucceed(T result);

		public void onError(int errorCode);
	}

	protected abstract T parseJson(String json) throws Exception;

	/**
	 * A null reply is not an error: the listener gets onSucceed(null).
	 */
	public void onFinish(String json) {
		isLoading = false;
		try {
			if (json != null) {
				result = parseJson(json);
			} else {
				result = null;
			}
			// The Runnable runs later, so it captures this snapshot rather than rereading the
			// result field when it fires.
			final T reply = result;
			if (null != listener) {
				WiseSiteApplication
				.getContext()
				.mHandler
				.post(new Runnable() {
					@Override
					public void run() {
						listener.onSucceed(reply);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
	}

	/**
	 * Does nothing without a listener. The listener always receives error code 1, whatever the
	 * cause.
	 */
	public void onError() {
		isLoading = false;
		if (listener != null) {
			WiseSiteApplication
			.getContext()
			.mHandler
			.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(1);
				}
			});
		}
	}
}
