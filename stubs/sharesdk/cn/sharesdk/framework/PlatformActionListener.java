// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent and no account is ever authorized (an authorization is cancelled).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
