/*
 * Runs SOAP requests on a shared cached thread pool, away from the caller's thread. One lazily
 * created instance owns the pool. submitAction wraps each accepted action in an ActionTask and
 * stores the returned Future on the action. Each task builds a doAct request from the action's
 * namespace, parameters, WSDL address and SOAP action. It then reduces the response to one string
 * with filterMassage and reports through onFinish, or through onError when anything throws.
 */
package com.ralnevio.shopapp.protocol.base;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ProtocolManager {

	private static ProtocolManager instance;
	/**
	 * When true, submitAction skips the isValid check and tasks answer with a fixed string instead
	 * of calling the service.
	 */
	private boolean forTest = false;
	private ThreadPoolExecutor threadPool;

	private ProtocolManager() {
		threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	}

	public static ProtocolManager getProtocolManager() {
		if (instance == null) {
			instance = new ProtocolManager();
		}
		return instance;
	}

	/**
	 * Returns false for a null action, for an invalid action outside test mode, or when the pool
	 * rejects the task. It returns true only after the Future has been stored on the action.
	 */
	public boolean submitAction(SoapAction<?> action) {
		boolean flag = false;
		if (action == null) {
			return flag;
		}
		if (forTest || action.isValid()) {
			try {
				Future<?> furture = threadPool.submit(new ActionTask(action));
				action.setFuture(furture);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;

	}

	private class ActionTask implements Runnable {
		private SoapAction<?> action;

		public ActionTask(SoapAction<?> action) {
			this.action = action;

		}

		@Override
		public void run() {
			if (forTest) {
				action.onFinish("d");
			} else {
				String targetNameSpace = action.getTargetNameSpace();
				// The remote operation name is always doAct; actions differ only in namespace,
				// parameters, address and SOAP action.
				SoapObject soapObject = new SoapObject(targetNameSpace, "doAct");
				if (action.hasParams()) {
					action.putParams(soapObject);
					Log.i("info", "请求信息" + soapObject);
				}
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
						action.VERSION);
				soapEnvelope.setOutputSoapObject(soapObject);
				String wsdl = action.getWsdl();
				// The timeout argument is 180000 milliseconds, which is three minutes.
				HttpTransportSE httpTranstation = new HttpTransportSE(wsdl,
						180000);
				try {
					httpTranstation.call(action.getSoapAction(), soapEnvelope);
					Object obj = soapEnvelope.getResponse();
					// onFinish runs inside the try, so an exception it throws also leads to
					// onError below. The return keeps a successful call from reaching onError.
					action.onFinish(filterMassage(obj));
					return;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				action.onError();
			}

		}
	}

	// Vector responses: return the first String element, otherwise the whole result
	private String filterMassage(Object obj) {
		if (obj instanceof Vector) {
			Vector<?> vector = (Vector<?>) obj;
			Iterator<?> iterator = vector.iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				if (object instanceof String) {
					return object.toString();
				}
			}
		}
		// Non-Vector responses, and Vectors with no String element, fall back to toString. For
		// example, a Vector holding a SoapObject and then "ok" yields "ok". A null response makes
		// toString throw, and run's catch turns that into onError.
		return obj.toString();
	}

}
