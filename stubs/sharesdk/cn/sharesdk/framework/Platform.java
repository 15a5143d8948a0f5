// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent and no account is ever authorized (an authorization is cancelled).
package cn.sharesdk.framework;

public class Platform {
	/** The action code of an authorization, as ECMainContainerActivity.actionToString names it. */
	public static final int ACTION_AUTHORIZING = 1;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Nobody signs in here: the listener hears a cancel. */
	public void authorize() {
		if (listener != null) {
			listener.onCancel(this, ACTION_AUTHORIZING);
		}
	}

	public void removeAccount() {
	}

	/** No account is ever bound. */
	public boolean isValid() {
		return false;
	}

	public PlatformDb getDb() {
		return new PlatformDb();
	}
}
