/*
 * Sends one favourite to the shop server as a SoapAction named "addcollection" and toasts the
 * server's message. The caller fills an UploadData with four ids, uploadData copies them into the
 * request as JSON params, ProtocolManager submits it, and the reply's "msg" field reaches
 * onSucceed.
 */
package com.ralnevio.shopapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;

import org.json.JSONObject;

/**
 * Adds a favourite (type 1 goods, 2 buy request, 3 news, 4 shop) on the shop server
 * ("addcollection") and shows its answer.
 */
public class CollectorUtils {
	private static CollectorUtils instance;

	/**
	 * Lazily creates the one shared instance; synchronized so that two threads can't each create
	 * one.
	 */
	public static synchronized CollectorUtils getInstance() {
		if (instance == null) {
			instance = new CollectorUtils();
		}
		return instance;
	}

	public void uploadData(UploadData data, final Context context) {
		SoapAction<String> action = new SoapAction<String>(SoapAction.ACTION_TYPE.ACTION_COMMON, "addcollection") {
			@Override
			protected String parseJson(String json) throws Exception {
				// optString gives an empty string when the reply has no "msg", so the toast then
				// shows empty text.
				return new JSONObject(json).optString("msg");
			}
		};
		action.addJsonParam("subjectId", data.subjectId);
		action.addJsonParam("type", data.type);
		action.addJsonParam("userId", data.userId);
		action.addJsonParam("ownerId", data.ownerId);
		action.setActionListener(new SoapAction.ActionListener<String>() {
			@Override
			public void onSucceed(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int resultCode) {
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	public static class UploadData {
		public int subjectId;
		public int type;
		public int userId;
		public int ownerId;

		public UploadData(int subjectId, int type, int userId, int ownerId) {
			this.subjectId = subjectId;
			this.type = type;
			this.userId = userId;
			this.ownerId = ownerId;
		}
	}
}
