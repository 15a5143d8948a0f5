// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent and no account is ever authorized (an authorization is cancelled).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
