// Stand-in for the ShareSDK social sharing service, not served by any registry: takes the app's calls; no share is ever sent, so no callback fires.
package cn.sharesdk.framework;

public class Platform {
}
