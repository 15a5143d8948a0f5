// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent and no account is ever authorized (an authorization is cancelled).
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
