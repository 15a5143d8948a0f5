package com.ralnevio.shopapp;

import com.ralnevio.shopapp.utils.Constants;

import com.ralnevio.shopapp.chatserver.ChatServer;

import shopserver.ShopServer;

/**
 * Starts the replacement servers once per JVM on free loopback ports and points the app's settings
 * at them. Robolectric loads this class anew in each sandbox, so the ports live in system
 * properties and every call sets the settings of the calling sandbox.
 */
public final class TestServers {
	private static final String SHOP_PORT = "test.shopserver.port";
	private static final String CHAT_PORT = "test.chatserver.port";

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

			String chatPort = System.getProperty(CHAT_PORT);
			if (chatPort == null) {
				try {
					chatPort = "" + new ChatServer(0).getPort();
				} catch (Exception e) {
					throw new IllegalStateException("chat server did not start", e);
				}
				System.setProperty(CHAT_PORT, chatPort);
			}
			Constants.CHAT_HOST = "127.0.0.1";
			Constants.CHAT_PORT = Integer.parseInt(chatPort);
		}
	}
}
