package com.ralnevio.shopapp;

import com.ralnevio.shopapp.utils.Constants;

import shopserver.ShopServer;

/**
 * Starts the replacement servers once per JVM on free loopback ports and points the app's settings
 * at them. Robolectric loads this class anew in each sandbox, so the ports live in system
 * properties and every call sets the settings of the calling sandbox.
 */
public final class TestServers {
	private static final String SHOP_PORT = "test.shopserver.port";

	private TestServers() {
	}

	public static void start() {
		synchronized (System.getProperties()) {
			String shopPort = System.getProperty(SHOP_PORT);
			if (shopPort == null) {
				try {
					shopPort = "" + ShopServer.start(0, ShopServer.DEFAULT_DATA).getPort();
				} catch (Exception e) {
					throw new IllegalStateException("shop server did not start", e);
				}
				System.setProperty(SHOP_PORT, shopPort);
			}
			Constants.SHOP_URL = "http://127.0.0.1:" + shopPort + "/shop";
			// The app's fixed upload and web URLs reach the shop server as their proxy.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", shopPort);

			// chat server: started here by helper "chat" (Constants.CHAT_HOST / Constants.CHAT_PORT)
		}
	}
}
