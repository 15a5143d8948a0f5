// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent, so no callback fires.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
