/*
 * Each start builds a fresh anonymous action, so overlapping starts send separate requests; the
 * listener runs on the main thread through SoapAction's handler, and stopSelf(startId) ends the
 * service only once the latest start has answered.
 */
package com.ralnevio.shopapp.push;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.base.SoapAction.ActionListener;
import com.ralnevio.shopapp.utils.Constants;

/**
 * 消息推送: asks the shop server for the notification messages (msg_getmsg, as
 * NotificationActivity does) and sets HAVINGNEW when there are any. Stops when the answer is in.
 */
public class PushService extends Service {

	/** 有新消息: the "more" tab then shows its "new" icons. */
	public static boolean HAVINGNEW = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String androidId = android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		SoapAction<Boolean> sAction = new SoapAction<Boolean>(ACTION_TYPE.ACTION_COMMON, "msg_getmsg") {
			@Override
			protected Boolean parseJson(String json_str) throws Exception {
				JSONObject jsonObj = new JSONObject(json_str);
				// A missing, null or non-1 flag counts as no news rather than an error.
				if (jsonObj.isNull("flag") || jsonObj.getInt("flag") != 1) {
					return false;
				}
				// msg is read as a string and parsed as a JSON array; a msg that is not an array
				// throws, which SoapAction turns into onError.
				return new JSONArray(jsonObj.getString("msg")).length() > 0;
			}
		};
		sAction.addJsonParam("AccountID", "" + Constants.INDUSTRY_ID);
		sAction.addJsonParam("UUID", androidId);
		sAction.addJsonParam("PhoneType", 1);
		sAction.addJsonParam("IP", "");
		sAction.setActionListener(new ActionListener<Boolean>() {

			@Override
			public void onSucceed(Boolean result) {
				// Boolean.TRUE.equals also treats a null result, from a null reply, as false.
				HAVINGNEW = Boolean.TRUE.equals(result);
				stopSelf(startId);
			}

			@Override
			public void onError(int resultCode) {
				// An error leaves HAVINGNEW as it was.
				stopSelf(startId);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(sAction);
		return START_NOT_STICKY;
	}
}
