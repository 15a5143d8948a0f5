/*
 * Drives the launcher MainIndexActivity under Robolectric while TestServers answer its requests.
 * The tests check four things. At startup it fetches the "gettype" home data, starts
 * ECMainContainerActivity and finishes. When the shop URL points at a closed port, it either
 * replays the FileCache "HomeAction" entry or toasts and finishes. Back asks for confirmation
 * before exit. A location fix is resolved to province and city ids from the seeded Constants lists
 * and stored in Constants and the "lbs_data" preferences.
 */
package com.ralnevio.shopapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.HomeAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.FileCache;
import com.ralnevio.shopapp.view.ecommerce.ECMainContainerActivity;
import com.ralnevio.shopapp.view.ecommerce.LbsAreaItem;
import com.chanceapp.guangjiewang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The launcher: home data first, then the tabs; offline, Back, and the location fix. */
@RunWith(RobolectricTestRunner.class)
public class MainIndexActivityTest {

	@Before
	public void setUp() {
		TestServers.start();
		WiseSiteApplication.getContext().setWiseTheme("5");
	}

	@Test
	public void splashAsksGettypeThenOpensTheTabs() {
		MainIndexActivity splash = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		Intent next = Screens.nextStarted();
		assertEquals(ECMainContainerActivity.class.getName(), next.getComponent().getClassName());
		// The home result is kept on the application, and its page title comes from the gettype
		// answer.
		assertEquals("首页", WiseSiteApplication.getContext().getHomeResult().getPage().getTitle());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineItReplaysTheCachedHomeDataOrCloses() throws Exception {
		// Fetched while the server is still reachable, so the second half of the test can seed the
		// cache with genuine home data.
		Object home = Calls.call(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype"));
		// Port 0 asks the OS for a free port. Its number is read before the socket is closed, so
		// the resulting URL points at a port where nothing listens and every request fails.
		java.net.ServerSocket s = new java.net.ServerSocket(0);
		Constants.SHOP_URL = "http://127.0.0.1:" + s.getLocalPort() + "/shop";
		s.close();

		// With a null cache entry there is nothing to replay, so the launcher must give up.
		FileCache.getInstance().put("HomeAction", null, false);
		final MainIndexActivity first = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		// Finishing happens asynchronously after the failed request, so the test polls for it
		// instead of asserting at once.
		assertTrue(Screens.waitFor(() -> first.isFinishing()));
		assertEquals(first.getString(R.string.connection_timeout_exit), ShadowToast.getTextOfLatestToast());
		// Giving up must not open any screen.
		assertNull(shadowOf(first).getNextStartedActivity());

		// The same failing server, but now the cached home result lets the launcher open the tabs.
		FileCache.getInstance().put("HomeAction", home, false);
		Robolectric.buildActivity(MainIndexActivity.class).setup();
		assertEquals(ECMainContainerActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeExit() {
		MainIndexActivity splash = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		// A full key press, down then up, is dispatched.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(splash.getString(R.string.exit_review), shadowOf(dialog).getMessage().toString());
		// The dialog is shown, but the activity keeps running until the user confirms.
		assertFalse(splash.isFinishing());
	}

	@Test
	public void aLocationFixIsKeptInConstantsAndPrefs() {
		// Seeds the lists the fix is resolved against, so that the ids "440000" and "440300" can
		// be found by name.
		Constants.PROVINCES.add(area("440000", "广东省"));
		Constants.CITIES.add(area("440300", "深圳市"));
		MainIndexActivity splash = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		AMapLocation fix = new AMapLocation("lbs");
		fix.setLatitude(22.54);
		fix.setLongitude(114.06);
		// Province, city and address are set directly on the named fields of the fix.
		ReflectionHelpers.setField(fix, "mProvince", "广东省");
		ReflectionHelpers.setField(fix, "mCity", "深圳市");
		ReflectionHelpers.setField(fix, "mAddress", "深圳市福田区");
		splash.onLocationChanged(fix);

		assertEquals("深圳市", Constants.LBS_CITY);
		assertEquals("440300", Constants.LBS_CITYID);
		assertEquals("440000", Constants.PROVINCEID);
		assertEquals(114.06, Constants.LBS_LONGITUDE, 0);
		SharedPreferences lbs = splash.getSharedPreferences("lbs_data", 0);
		assertEquals("440300", lbs.getString("cityid", null));
		// Coordinates are stored in the preferences as strings, so 22.54 reads back as "22.54".
		assertEquals("22.54", lbs.getString("latitude", null));
		assertEquals("深圳市福田区", lbs.getString("address", null));
	}

	static LbsAreaItem area(String id, String name) {
		LbsAreaItem item = new LbsAreaItem();
		item.setId(id);
		item.setName(name);
		return item;
	}
}
