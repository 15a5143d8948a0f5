/*
 * Checks application start-up under Robolectric: the app object is the shared context, a
 * CrashHandler is the default uncaught-exception handler, config values are loaded and PushService
 * is started. It then exercises the search-history database and checks that the chat database
 * answers.
 */
package com.ralnevio.shopapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.database.SearKeyDB;
import com.ralnevio.shopapp.push.PushService;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class WiseSiteApplicationTest {

	@Test
	public void startsWithConfigDatabasesAndPushService() {
		WiseSiteApplication app = (WiseSiteApplication) RuntimeEnvironment.getApplication();
		assertSame(app, WiseSiteApplication.getContext());
		assertNotNull(app.getHandler());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertNotNull(ImageLoader.getInstance());
		// res/xml/config.xml
		assertEquals("5", app.getWiseTheme());
		assertEquals(1, Constants.INDUSTRY_ID);
		assertTrue(app.isEnablePay());
		assertEquals(PushService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// search history: newest first, found by prefix, a search again moves it up
		SearKeyDB.saveKey("shoes");
		SearKeyDB.saveKey("shirt");
		SearKeyDB.saveKey("hat");
		// Saving shoes again moves it to the front instead of adding a duplicate, so the prefix
		// search returns shoes before shirt.
		SearKeyDB.saveKey("shoes");
		assertEquals(Arrays.asList("shoes", "shirt"), SearKeyDB.getLikeKey("sh"));
		// An empty prefix matches all three keys.
		assertEquals(Arrays.asList("shoes", "hat", "shirt"), SearKeyDB.getLikeKey(""));
		// A % prefix matches nothing, so it is not taken as a wildcard.
		assertTrue(SearKeyDB.getLikeKey("%").isEmpty());
		SearKeyDB.removeKey("shoes");
		assertEquals(Arrays.asList("shirt"), SearKeyDB.getLikeKey("sh"));
		// the chat databases are open
		assertTrue(ChatMsgDb.getAllChatMsgEntity().isEmpty());
	}
}
