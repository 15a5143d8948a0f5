/*
 * Robolectric tests of the home tab. Each test first calls Screens.home with a theme code, "5" or
 * "6"; it returns the HomeResult the screen reads, and changes made to it later show in the
 * screen's taps. HomeActivity is then built and its views are tapped. A tap either starts an
 * activity, read through shadowOf or Screens.nextStarted, or sends a broadcast, read through
 * Screens.lastBroadcast, with an action such as "main_shop" and a "levels" list of menu ids. Parts
 * that load asynchronously, such as the banners, the small ads, the city list and the version
 * check, are awaited with Screens.waitFor.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.model.MapActivity;
import com.ralnevio.shopapp.protocol.result.Adv;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.utils.Constants;
import com.chanceapp.guangjiewang.R;
import com.scan.shopapp.main.ScanCaptureActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home tab: banners, shortcut tiles, search, city, map, scanner and the version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Gives the class name of the next started activity; it throws NullPointerException when
	 * nothing was started.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void bannersOpenTheirPageOrTheirSection() throws Exception {
		Screens.home("5");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		GridView banners = (GridView) home.findViewById(R.id.viewflow_1);
		assertTrue(Screens.waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2));

		// Banner 0 opens a web page by its url; banner 1 broadcasts its shop section, with levels
		// [41] and detailId 2.
		banners.performItemClick(banners.getAdapter().getView(0, null, banners), 0, 0);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals("http://www.shop-site.example/sale.html", web.getStringExtra("url"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals("春季大促", Screens.text(page, R.id.ec_title));
		assertEquals("http://www.shop-site.example/sale.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		banners.performItemClick(banners.getAdapter().getView(1, null, banners), 1, 1);
		Intent section = Screens.lastBroadcast();
		assertEquals("main_shop", section.getAction());
		assertEquals(Arrays.asList(41), section.getIntegerArrayListExtra("levels"));
		assertEquals(2, section.getIntExtra("detailId", 0));

		// the small ads turn every 5 s
		View small = home.findViewById(R.id.adv_small);
		assertEquals(View.VISIBLE, small.getVisibility());
		assertTrue(Screens.waitFor(() -> small.getTag() instanceof Adv));
		assertEquals("积分换好礼", ((Adv) small.getTag()).title);
		// and stop when the screen goes
		Thread turns = home.mSlidAdvThread;
		controller.pause().stop().destroy();
		turns.join(1000);
		assertFalse(turns.isAlive());
	}

	@Test
	public void shortcutTilesOpenAPageAGoodsListOrASection() {
		HomeResult data = Screens.home("5");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.new_info_icon).performClick();
		assertEquals("main_catalog", Screens.lastBroadcast().getAction());
		assertEquals(Arrays.asList(10, 11), Screens.lastBroadcast().getIntegerArrayListExtra("levels"));
		home.findViewById(R.id.new_info_icon_right).performClick();
		assertEquals("main_info", Screens.lastBroadcast().getAction());
		home.findViewById(R.id.new_buy_icon_right).performClick();
		assertEquals("main_shop", Screens.lastBroadcast().getAction());
		assertEquals(1, Screens.lastBroadcast().getIntExtra("detailId", 0));
		home.findViewById(R.id.new_product_icon).performClick();
		assertEquals(WebViewActivity.class.getName(), started(home));

		// a tile naming a menu without sub-menus opens that menu's goods
		data.getNews().getShortcuts().get(0).getMapping().getKey().set(1, 13);
		home.findViewById(R.id.new_info_icon).performClick();
		Intent goods = shadowOf(home).getNextStartedActivity();
		assertEquals(CatalogGoodsActivity.class.getName(), goods.getComponent().getClassName());
		// The tile now names menu 13, so the goods screen gets level3Id 13 and its name 食品.
		assertEquals(13, goods.getIntExtra("level3Id", 0));
		assertEquals("食品", goods.getStringExtra("level3Name"));
	}

	@Test
	public void offlineMoreThanEightShortcutsGetASecondMenuPage() {
		List<HomeItem.ShortcutItem> tiles = Screens.home("5").getNews().getShortcuts();
		// The first tile is repeated until there are nine, one more than a menu page holds.
		while (tiles.size() < 9) {
			tiles.add(tiles.get(0));
		}
		// Without an active network the screen builds its menu from the given data, offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.menu_viewpager)).getAdapter().getCount());
	}

	@Test
	public void searchCityAndMapOpenTheirScreens() {
		Screens.home("5");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ec_title_search).performClick();
		assertEquals(SearchActivity.class.getName(), started(home));
		home.findViewById(R.id.ec_title_city).performClick();
		ShadowActivity.IntentForResult city = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LbsAreaActivity.class.getName(), city.intent.getComponent().getClassName());
		// The city picker is started for a result, with request code 1.
		assertEquals(1, city.requestCode);
		home.findViewById(R.id.ec_title_lbs).performClick();
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("LBS", false));
	}

	@Test
	public void theCityPickerReturnsTheChosenCity() throws Exception {
		Screens.home("5");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// The home screen loads the city list into the static Constants.CITIES before the picker
		// reads it.
		assertTrue(Screens.waitFor(() -> shenzhens() > 0));
		LbsAreaActivity picker = Robolectric.buildActivity(LbsAreaActivity.class).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.content_list);
		int shenzhen = -1;
		for (int i = 0; i < cities.getCount(); i++) {
			if ("深圳市".equals(cities.getItemAtPosition(i))) {
				shenzhen = i;
			}
		}
		// The index is the last row named 深圳市, or -1 when there is none.
		cities.performItemClick(null, shenzhen, shenzhen);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("深圳市", shadowOf(picker).getResultIntent().getStringExtra("cityName"));
		assertEquals("440300", shadowOf(picker).getResultIntent().getStringExtra("cityId"));
		assertTrue(picker.isFinishing());
		// Pausing and resuming the home screen makes it show the city that was picked.
		controller.pause().resume();
		assertEquals("深圳市", Screens.text(controller.get(), R.id.ec_title_city));

		// a home screen made again reads the cities again, not in addition
		Robolectric.buildActivity(HomeActivity.class).setup();
		Screens.settle();
		// 深圳市 appears exactly once, so building the screen again replaced the list instead of
		// adding to it.
		assertEquals(1, shenzhens());
	}

	private static long shenzhens() {
		// Counts the entries named 深圳市 in the static city list, which outlives any one screen.
		return Constants.CITIES.stream().filter(c -> "深圳市".equals(c.getName())).count();
	}

	@Test
	public void theSameCityThemeOpensTheScanner() {
		// Theme "6" is the one whose layout has the scan button.
		Screens.home("6");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.scan_info_btn).performClick();
		assertEquals(ScanCaptureActivity.class.getName(), started(home));
	}

	@Test
	public void anOlderVersionIsOfferedTheDownload() {
		Screens.home("5");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到最新版本 v2.0", shadowOf(offer).getMessage().toString());
		// Accepting the offer opens the apk url with ACTION_VIEW.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = Screens.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.shop-site.example/app.apk", download.getDataString());
	}
}
