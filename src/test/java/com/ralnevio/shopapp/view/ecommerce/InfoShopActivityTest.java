/*
 * Robolectric tests of the news and shop tabs. Each builds the tab with the intent the home screen
 * broadcasts, an action plus a "levels" list of menu ids, and waits until the list shows a title
 * from that menu but not one from another. It then makes the next page fail, taps a row and checks
 * the details screen that is started. The row helpers come from CatalogActivityTest.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.protocol.result.InfoItem;
import com.ralnevio.shopapp.protocol.result.ShopItem;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news and shop tabs: a menu's list, and a row opening its details. */
@RunWith(RobolectricTestRunner.class)
public class InfoShopActivityTest {

	@Test
	public void theNewsTabListsAMenusNewsAndOpensOne() {
		Screens.home("6");
		// Menu 31 is the news menu whose list holds "积分换礼".
		Intent intent = new Intent("main_info").putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(31)));
		InfoActivity news = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		assertEquals("资讯", Screens.text(news, R.id.ec_title));
		ListView list = (ListView) news.findViewById(R.id.content_list);
		assertTrue(Screens.waitFor(() -> CatalogActivityTest.shows(list, "积分换礼")));
		// News of another menu must not appear in this menu's list.
		assertTrue(!CatalogActivityTest.shows(list, "商业街春季活动开幕"));
		CatalogActivityTest.failNextPage(list);
		CatalogActivityTest.rowView(list, CatalogActivityTest.row(list, "积分换礼")).performClick();
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(ECInfoDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("积分换礼", ((InfoItem) detail.getSerializableExtra("info.entry")).tilte);
	}

	@Test
	public void theShopTabListsAMenusShopsAndOpensOne() {
		Screens.home("5");
		Intent intent = new Intent("main_shop").putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(41)))
				.putExtra("detailId", 2);
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		Intent byId = shadowOf(shops).getNextStartedActivity();
		assertEquals(ECShopsDetailsActivity.class.getName(), byId.getComponent().getClassName());
		assertEquals(2, byId.getIntExtra("intent.id", 0));
		ListView list = (ListView) shops.findViewById(R.id.content_list);
		assertTrue(Screens.waitFor(() -> CatalogActivityTest.shows(list, "老街小吃")));
		// Shops of other menus must not appear in menu 41's list.
		assertTrue(!CatalogActivityTest.shows(list, "衣尚服饰"));
		CatalogActivityTest.failNextPage(list);
		CatalogActivityTest.rowView(list, CatalogActivityTest.row(list, "老街小吃")).performClick();
		// The row's shop travels to the details screen as "info.entry".
		assertEquals("老街小吃", ((ShopItem) shadowOf(shops).getNextStartedActivity().getSerializableExtra("info.entry")).shopName);
	}
}
