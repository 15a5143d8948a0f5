package com.ralnevio.shopapp.protocol.base;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.utils.Constants;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * One call of the shop server: the server method name and its JSON params go as the doAct body
 * (method, json); the reply's JSON text is parsed and handed to the listener on the main thread.
 * An action keeps its params and may be submitted again.
 */
public abstract class SoapAction<T> {
	public final int VERSION = SoapSerializationEnvelope.VER12;
	private static final String NAMESPACE = "http://tempuri.org/";

	public enum ACTION_TYPE {
		ACTION_COMMON
	}

	public interface ActionListener<T> {
		public void onSucceed(T result);

		public void onError(int resultCode);
	}

	private ACTION_TYPE type;
	private String method;
	private final JSONObject params = new JSONObject();
	private volatile ActionListener<T> listener;
	private volatile Future<?> future;

	public SoapAction(ACTION_TYPE type, String method) {
		this.type = type;
		this.method = method;
	}

	protected abstract T parseJson(String json) throws Exception;

	public void setActionListener(ActionListener<T> listener) {
		this.listener = listener;
	}

	/** Valid when it has a method and is not already on its way. */
	public boolean isValid() {
		return method != null && (future == null || future.isDone());
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	public String getTargetNameSpace() {
		return NAMESPACE;
	}

	public String getWsdl() {
		return Constants.SHOP_URL;
	}

	public String getSoapAction() {
		return NAMESPACE + "doAct";
	}

	/** The method name always has to travel, so there is always something to send. */
	public boolean hasParams() {
		return true;
	}

	public void putParams(SoapObject soapObject) {
		soapObject.addProperty("method", method);
		synchronized (params) {
			soapObject.addProperty("json", params.toString());
		}
	}

	public void addJsonParam(String key, Object value) {
		synchronized (params) {
			try {
				params.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Object getJsonParam(String key) {
		synchronized (params) {
			return params.opt(key);
		}
	}

	public void moveToFristPage() {
		addJsonParam("page", 1);
	}

	public void moveToNextPage() {
		synchronized (params) {
			addJsonParam("page", params.optInt("page", 1) + 1);
		}
	}

	/**
	 * A null reply reaches the listener as a null result; a parse failure goes to onError. The
	 * listener is read on the main thread, so one set right after submitting still gets the reply.
	 */
	public void onFinish(String json) {
		final T result;
		try {
			result = json == null ? null : parseJson(json);
		} catch (Exception e) {
			e.printStackTrace();
			onError();
			return;
		}
		WiseSiteApplication.getContext().mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActionListener<T> l = listener;
				if (l != null) {
					l.onSucceed(result);
				}
			}
		});
	}

	public void onError() {
		WiseSiteApplication.getContext().mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActionListener<T> l = listener;
				if (l != null) {
					l.onError(1);
				}
			}
		});
	}
}
