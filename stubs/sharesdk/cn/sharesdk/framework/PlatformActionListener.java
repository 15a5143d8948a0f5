// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent, so no callback fires.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
