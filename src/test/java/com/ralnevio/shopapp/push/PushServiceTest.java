/*
 * Tests PushService end to end. The service is started with Robolectric, and the test waits up to
 * 500 rounds of 20 ms until it stops itself. With the test servers running, the service sets the
 * static HAVINGNEW flag from the server's messages. With SHOP_URL pointing at an unreachable port,
 * the service still stops but leaves the flag false.
 */
package com.ralnevio.shopapp.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Test
	public void setsHavingNewFromTheServersMessages() throws Exception {
		TestServers.start();
		// HAVINGNEW is static and outlives earlier tests, so it is cleared before each run.
		PushService.HAVINGNEW = false;
		PushService service = startAndWait();
		assertTrue(PushService.HAVINGNEW);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void stopsAndKeepsTheFlagWhenTheServerIsAway() throws Exception {
		String url = Constants.SHOP_URL;
		// Port 1 on the loopback address is expected to refuse the connection.
		Constants.SHOP_URL = "http://127.0.0.1:1/shop";
		PushService.HAVINGNEW = false;
		PushService service;
		try {
			service = startAndWait();
		} finally {
			Constants.SHOP_URL = url;
		}
		assertFalse(PushService.HAVINGNEW);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private static PushService startAndWait() throws InterruptedException {
		// startCommand takes flags 0 and start id 1, which is how the framework would start the
		// service once.
		PushService service = Robolectric.buildService(PushService.class).create()
				.startCommand(0, 1).get();
		// Waits while running the main looper, since the service's reply and its stopSelf may be
		// posted there.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return service;
	}
}
