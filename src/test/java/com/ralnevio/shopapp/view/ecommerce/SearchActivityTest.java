/*
 * Robolectric tests of SearchActivity. Each test types a keyword, presses search and waits for the
 * results list, reusing CatalogActivityTest's shows and tap helpers to find and click a row by its
 * text. The first test covers goods search, the keyword history kept in SearKeyDB and its
 * suggestion list. The second switches the search type through the mult_button dialog, first to
 * shops and then to buy requests, and checks which details screen each result opens.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.database.SearKeyDB;
import com.ralnevio.shopapp.detail.BuyDetailsActivity;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.ShopItem;
import com.chanceapp.guangjiewang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search: goods or shops by keyword, the keyword history, opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * Focuses the keyword box and sets it as the activity's current focus before filling it, then
	 * clicks search. It returns the results list at once; the list fills later, so callers wait on
	 * it.
	 */
	private static ListView search(SearchActivity search, String keyword) {
		EditText box = (EditText) search.findViewById(R.id.keyword);
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box);
		box.setText(keyword);
		search.findViewById(R.id.search_button).performClick();
		return (ListView) search.findViewById(R.id.list);
	}

	@Test
	public void goodsAreFoundTheKeywordKeptAndAResultOpened() {
		Screens.home("5");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search(search, "龙井");
		assertTrue(Screens.waitFor(() -> CatalogActivityTest.shows(list, "龙井新茶")));
		// The keyword filters the results, so goods without it must be absent.
		assertTrue(!CatalogActivityTest.shows(list, "碎花连衣裙"));
		// The searched keyword is stored, and a prefix lookup with 龙 finds it.
		assertTrue(SearKeyDB.getLikeKey("龙").contains("龙井"));
		CatalogActivityTest.tap(list, "龙井新茶");
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ECSupplyDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("龙井新茶", ((BussnissItem) detail.getSerializableExtra("info.entry")).title);

		((EditText) search.findViewById(R.id.keyword)).setText("龙");
		// Typing only a prefix, with no search pressed, shows the keys_list suggestions with the
		// saved keyword first.
		assertEquals(View.VISIBLE, search.findViewById(R.id.keys_list).getVisibility());
		assertEquals("龙井", ((ListView) search.findViewById(R.id.keys_list)).getAdapter().getItem(0));
	}

	@Test
	public void shopsAndBuyRequestsAreFoundByTheirType() {
		Screens.home("5");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.mult_button).performClick();
		// Item 1 of the type dialog selects shops, and the button label shows the choice; item 2
		// later selects buy requests.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("店铺", Screens.text(search, R.id.mult_button));
		ListView list = search(search, "小吃");
		assertTrue(Screens.waitFor(() -> CatalogActivityTest.shows(list, "老街小吃")));
		CatalogActivityTest.tap(list, "老街小吃");
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(ECShopsDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("老街小吃", ((ShopItem) shop.getSerializableExtra("info.entry")).shopName);

		search.findViewById(R.id.mult_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ListView buys = search(search, "龙井");
		// Buy-request results open BuyDetailsActivity, not the supply details screen used for
		// goods, though both carry a BussnissItem.
		assertTrue(Screens.waitFor(() -> CatalogActivityTest.shows(buys, "求购龙井茶")));
		CatalogActivityTest.tap(buys, "求购龙井茶");
		Intent buy = shadowOf(search).getNextStartedActivity();
		assertEquals(BuyDetailsActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("求购龙井茶", ((BussnissItem) buy.getSerializableExtra("info.entry")).title);
	}
}
