// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent and no account is ever authorized (an authorization is cancelled).
package cn.sharesdk.framework;

/** A platform's stored account: the stand-in stores none. */
public class PlatformDb {

	public String getUserName() {
		return null;
	}
}
