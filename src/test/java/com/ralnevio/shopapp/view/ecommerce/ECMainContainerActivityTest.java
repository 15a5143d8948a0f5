/*
 * Tests ECMainContainerActivity, the tab host. Screens.home loads the home data with a given
 * argument before each build. Tab titles come from that data; each tab click puts its own activity
 * in the local activity manager, and the news tab shows only for the argument "6". Saved user name
 * and MD5 password in the login_data preferences log the user in at start. main_shop, main_catalog
 * and main_info broadcasts switch to their tab and pass on the levels. Back skips the exit dialog
 * once after a shop back and otherwise asks first.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.MD5;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tab host: titles from the home data, a screen per tab, auto-login, section broadcasts, Back. */
@RunWith(RobolectricTestRunner.class)
public class ECMainContainerActivityTest {

	private static Activity tab(ECMainContainerActivity main) {
		// The current tab's activity is the one the local activity manager is running now.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static Activity click(ECMainContainerActivity main, int tabId) {
		main.findViewById(tabId).performClick();
		// The condition holds at once and the result is ignored; the call only comes between the
		// click and the read of the tab.
		Screens.waitFor(() -> true);
		return tab(main);
	}

	@Test
	public void eachTabShowsItsScreenUnderTheHomeTitles() {
		Screens.home("5");
		ECMainContainerActivity main = Robolectric.buildActivity(ECMainContainerActivity.class).setup().get();
		assertEquals(Arrays.asList("首页", "分类", "分享", "商家", "更多"), Arrays.asList(Screens.text(main, R.id.tab_home),
				Screens.text(main, R.id.tab_catalog), Screens.text(main, R.id.tab_share), Screens.text(main, R.id.tab_shop),
				Screens.text(main, R.id.tab_more)));
		// With the home data loaded by "5", the news tab stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.tab_info).getVisibility());
		assertTrue(tab(main) instanceof HomeActivity);
		assertTrue(click(main, R.id.tab_catalog) instanceof CatalogActivity);
		assertTrue(click(main, R.id.tab_shop) instanceof ShopActivity);
		assertTrue(click(main, R.id.tab_share) instanceof ShareActivity);
		assertTrue(click(main, R.id.tab_more) instanceof MoreActivity);
		assertTrue(click(main, R.id.tab_home) instanceof HomeActivity);
	}

	@Test
	public void theSameCityThemeAddsTheNewsTab() {
		Screens.home("6");
		ECMainContainerActivity main = Robolectric.buildActivity(ECMainContainerActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_info).getVisibility());
		assertEquals("资讯", Screens.text(main, R.id.tab_info));
		assertTrue(click(main, R.id.tab_info) instanceof InfoActivity);
	}

	@Test
	public void savedLoginDataLogsInAtStart() {
		Screens.home("5");
		// The cached login is cleared so that only the saved preferences can set it again.
		DataCache.getInstance().put("isLogined", null);
		RuntimeEnvironment.getApplication().getSharedPreferences("login_data", 0).edit()
				.putString("userName", "13800000001").putString("userPassWord", MD5.md5("123456")).commit();
		Robolectric.buildActivity(ECMainContainerActivity.class).setup();
		assertTrue(Screens.waitFor(() -> DataCache.getInstance().get("isLogined") != null));
		// The stored user name logs in as user id 1.
		assertEquals(1, ((LoginResult) DataCache.getInstance().get("isLogined")).id);
	}

	@Test
	public void sectionBroadcastsOpenTheirTab() {
		Screens.home("5");
		ECMainContainerActivity main = Robolectric.buildActivity(ECMainContainerActivity.class).setup().get();
		main.sendBroadcast(new Intent("main_shop").putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(41))));
		Screens.waitFor(() -> tab(main) instanceof ShopActivity);
		// The levels extra of the broadcast is passed on to the intent of the shop tab.
		assertEquals(41, tab(main).getIntent().getIntegerArrayListExtra("levels").get(0).intValue());
		main.sendBroadcast(new Intent("main_catalog").putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(13))));
		assertTrue(Screens.waitFor(() -> tab(main) instanceof CatalogActivity));
		main.sendBroadcast(new Intent("main_info").putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(31))));
		assertTrue(Screens.waitFor(() -> tab(main) instanceof InfoActivity));
	}

	@Test
	public void backAsksBeforeExitUnlessBackFromAShop() {
		Screens.home("5");
		ECMainContainerActivity main = Robolectric.buildActivity(ECMainContainerActivity.class).setup().get();
		// Clears dialogs left by earlier tests, so a null below means this Back showed none.
		ShadowAlertDialog.reset();
		WiseSiteApplication.isShopBack = true;
		back(main);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The shop-back flag takes one Back without a dialog and is cleared by it.
		assertFalse(WiseSiteApplication.isShopBack);
		// A new activity is built so that the second Back starts from a fresh state.
		main = Robolectric.buildActivity(ECMainContainerActivity.class).setup().get();
		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.exit_review), shadowOf(dialog).getMessage().toString());
		// The dialog only asks; the current tab is not finished until the user answers.
		assertFalse(tab(main).isFinishing());
	}

	/**
	 * Both the down and the up events are sent, as a real key press would send them.
	 */
	private static void back(ECMainContainerActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
