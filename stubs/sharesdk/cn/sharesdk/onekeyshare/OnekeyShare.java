// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent, so no callback fires, unless a test sets answerShared.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** Only a test sets this, to have a share answer completed (the app sets its callback after show). */
	public static boolean answerShared = false;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String url) {
	}

	public void setImageArray(String[] urls) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setCallback(PlatformActionListener callback) {
		if (answerShared && callback != null) {
			callback.onComplete(null, 0, new HashMap<String, Object>());
		}
	}

	/** No sharing platform is reachable here: nothing is shown or sent. */
	public void show(Context context) {
	}
}
