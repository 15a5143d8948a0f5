/*
 * Tests the catalogue tab and the goods list of one menu. The static helpers read a ListView
 * through its adapter: row builds each row's view and matches its title text, tap clicks a row
 * with its own view as on a screen, and failNextPage asks for the next page while the shop server
 * is unreachable. The tests check that a menu with sub menus shows them and opens
 * CatalogGoodsActivity, that a menu without them shows goods, and that a main_catalog intent with
 * levels opens the goods of the last level.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.utils.Constants;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The catalogue tab and the goods of one menu. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

	/** The position of the row titled title, or -1. */
	static int row(ListView list, String title) {
		// The adapter null check covers a list whose data has not loaded yet; each row view is
		// built fresh, so rows off screen are searched too.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = rowView(list, i);
			View t = v == null ? null : v.findViewById(R.id.title);
			if (t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	static View rowView(ListView list, int position) {
		// A null convertView makes the adapter create a new view for the position.
		return list.getAdapter().getView(position, null, list);
	}

	static boolean shows(ListView list, String title) {
		return row(list, title) >= 0;
	}

	/** Taps the row titled title, its own view going with the click as on a screen. */
	static void tap(ListView list, String title) {
		int i = row(list, title);
		// The position is also passed as the row id; a title that is not found gives -1.
		list.performItemClick(rowView(list, i), i, i);
	}

	/** Taps "more" with the shop server gone: the failed page leaves the rows as they were. */
	static void failNextPage(ListView list) {
		// The row count is taken before the failing request so the count afterwards can be
		// compared.
		int rows = list.getAdapter().getCount();
		Constants.SHOP_URL = "http://127.0.0.1:1/shop";
		list.findViewById(R.id.pull_foot_content).performClick();
		// The hidden progress view shows that the failed page request has finished.
		assertTrue(Screens.waitFor(() -> list.findViewById(R.id.pull_foot_progress).getVisibility() != View.VISIBLE));
		// Restarts the servers so that the rest of the test and later tests do not use the dead
		// address.
		TestServers.start();
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void menusShowTheirSubMenusOrTheirGoods() {
		Screens.home("5");
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertEquals("分类", Screens.text(catalog, R.id.ec_title));
		ListView menus = (ListView) catalog.findViewById(R.id.nav_list);
		ListView subs = (ListView) catalog.findViewById(R.id.sub_list);
		ListView goods = (ListView) catalog.findViewById(R.id.content_list);
		// The first menu has sub menus, so the sub list is visible at start and its second entry
		// is the men's menu.
		assertEquals(2, menus.getAdapter().getCount());
		assertEquals(View.VISIBLE, subs.getVisibility());
		assertEquals("男装", ((HomeItem.MenuItem) subs.getAdapter().getItem(1)).getTitle());

		// A sub menu click opens CatalogGoodsActivity with that menu's id and name as level3Id and
		// level3Name.
		subs.performItemClick(null, 1, 1);
		Intent sub = shadowOf(catalog).getNextStartedActivity();
		assertEquals(CatalogGoodsActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals(12, sub.getIntExtra("level3Id", 0));
		assertEquals("男装", sub.getStringExtra("level3Name"));

		// The second menu has no sub menus, so the goods list is shown and loads only that menu's
		// goods.
		menus.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, goods.getVisibility());
		assertTrue(Screens.waitFor(() -> shows(goods, "龙井新茶")));
		assertTrue(!shows(goods, "碎花连衣裙"));
		tap(goods, "龙井新茶");
		Intent detail = shadowOf(catalog).getNextStartedActivity();
		assertEquals(ECSupplyDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("龙井新茶", ((BussnissItem) detail.getSerializableExtra("info.entry")).title);
	}

	@Test
	public void mainCatalogLevelsOpenTheGoodsOfTheirMenu() {
		Screens.home("5");
		// The levels 10 and 11 lead straight to the goods of the last level, 11, without showing
		// the catalogue.
		Intent intent = new Intent("main_catalog").putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(10, 11)));
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
		Intent goods = shadowOf(catalog).getNextStartedActivity();
		assertEquals(11, goods.getIntExtra("level3Id", 0));
		assertEquals("女装", goods.getStringExtra("level3Name"));

		CatalogGoodsActivity list = Robolectric.buildActivity(CatalogGoodsActivity.class, goods).setup().get();
		assertEquals("女装", Screens.text(list, R.id.ec_title));
		ListView rows = (ListView) list.findViewById(R.id.content_list);
		assertTrue(Screens.waitFor(() -> shows(rows, "碎花连衣裙")));
		assertTrue(!shows(rows, "休闲衬衫"));
		// After a failed next page, the rows that were loaded are still there and can be tapped.
		failNextPage(rows);
		tap(rows, "碎花连衣裙");
		assertEquals("碎花连衣裙", ((BussnissItem) shadowOf(list).getNextStartedActivity().getSerializableExtra("info.entry")).title);
	}
}
