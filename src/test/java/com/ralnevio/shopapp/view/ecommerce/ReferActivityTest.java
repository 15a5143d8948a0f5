/*
 * Robolectric tests that drive ReferActivity against the test servers. setUp logs a member in and
 * stores three favourites through the addcollection call before any screen is built, so each test
 * only starts ReferActivity with an intent.collector kind and waits for rows. Helpers find a row
 * by the class of the item tagged on it. They either click that row and return the details intent
 * it started, or simulate a long press and confirm the dialog that follows. Tests poll with
 * Member.waitFor because rows appear only after the activity's load finishes.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.InfoItem;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.ShopItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** ReferActivity: the member's favourites of each kind, open one, delete one on long press. */
@RunWith(RobolectricTestRunner.class)
public class ReferActivityTest {
	/**
	 * Logged-in member whose id owns every favourite added here; longPressDeletesTheFavourite
	 * queries the server again with this id.
	 */
	private LoginResult member;

	@Before
	public void setUp() {
		// The servers must be up before Member.loggedIn and the addcollection calls, because both
		// go to them.
		TestServers.start();
		member = Member.loggedIn();
		favourite(1, 1); // goods 1
		favourite(3, 1); // news 1
		favourite(4, 2); // shop 2
	}

	/**
	 * Adds a favourite through Calls.call, which returns the reply, so the favourite exists before
	 * the caller continues. parseJson hands back the raw reply text, which is ignored here, and
	 * ownerId is always sent as 0.
	 */
	private void favourite(int type, int subjectId) {
		SoapAction<String> add = new SoapAction<String>(SoapAction.ACTION_TYPE.ACTION_COMMON, "addcollection") {
			@Override
			protected String parseJson(String json) {
				return json;
			}
		};
		add.addJsonParam("subjectId", subjectId);
		add.addJsonParam("type", type);
		add.addJsonParam("userId", member.id);
		add.addJsonParam("ownerId", 0);
		Calls.call(add);
	}

	/** LoginActivity's and MoreActivity's favourites links pass the kind as "intent.collector". */
	private static ReferActivity start(int collector) {
		// setup() takes the activity through create, start and resume, so its favourites load has
		// already begun when this returns.
		Intent intent = new Intent().putExtra("intent.collector", collector);
		return Robolectric.buildActivity(ReferActivity.class, intent).setup().get();
	}

	/** The row whose item (tag_item) is of the given class, once it is shown; null if none. */
	private static View row(ListView list, Class<?> item) {
		// Scans only the child views currently attached to the list, so a row not yet bound or
		// scrolled out of view counts as absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (item.isInstance(list.getChildAt(i).getTag(R.id.tag_item))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Waits for the row, then clicks it through the list so the activity's item-click listener
	 * runs with the row's real position. Returns the intent the activity started, or null if it
	 * started none.
	 */
	private static Intent open(ReferActivity activity, Class<?> item) {
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		Member.waitFor("favourite row", () -> row(list, item) != null);
		View v = row(list, item);
		list.performItemClick(v, list.getPositionForView(v), 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void favouritesOfEachKindOpenTheirDetails() {
		ReferActivity goods = start(ReferActivity.SALE_TYPE);
		// The SALE_TYPE kind must show the member_produce string as the screen title.
		assertEquals(goods.getString(R.string.member_produce),
				((TextView) goods.findViewById(R.id.ec_title)).getText().toString());
		Intent intent = open(goods, BussnissItem.class);
		assertEquals(ECSupplyDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// Each kind passes its own item class as info.entry; goods and news are matched by id,
		// while the shop is matched by shopId.
		assertEquals(1, ((BussnissItem) intent.getSerializableExtra("info.entry")).id);

		intent = open(start(ReferActivity.INFO_TYPE), InfoItem.class);
		assertEquals(ECInfoDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, ((InfoItem) intent.getSerializableExtra("info.entry")).id);

		intent = open(start(ReferActivity.SHOP_TYPE), ShopItem.class);
		assertEquals(ECShopsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, ((ShopItem) intent.getSerializableExtra("info.entry")).shopId);
	}

	/** A finger held on row v past the long-press time, then lifted; the delete dialog confirmed. */
	private static void longPressDelete(ReferActivity activity, ListView list, View v) {
		// The touch point is the centre of the row, and a child's left and top are already
		// relative to the list the events are sent to.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The main looper is advanced by the tap timeout plus the long-press timeout plus 100 ms
		// while the finger is still down. This lets the list's pending long-press check run before
		// ACTION_UP arrives; otherwise the lift would end a plain tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A long press must not also fire the item click, so no activity may have started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Deletion is confirmed with the positive button of the most recent alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Returns the first attached goods row only when its title matches. A different first goods
	 * row gives null even if a matching row exists further down, so callers wait until the wanted
	 * row comes first.
	 */
	private static View goods(ListView list, String title) {
		View v = row(list, BussnissItem.class);
		return v != null && title.equals(((BussnissItem) v.getTag(R.id.tag_item)).title) ? v : null;
	}

	@Test
	public void aGoodsRowReusedAfterADeleteShowsItsOwnPrice() {
		favourite(1, 3); // goods 3, paid with credits, comes first
		ReferActivity activity = start(ReferActivity.SALE_TYPE);
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// 龙井新茶 must be the first goods row before it can be long-pressed.
		Member.waitFor("goods rows", () -> goods(list, "龙井新茶") != null);
		longPressDelete(activity, list, goods(list, "龙井新茶"));
		// After the delete the list reloads and 碎花连衣裙 becomes the first goods row, possibly in the
		// view that showed the deleted item. Its price area must therefore be visible and its
		// credits field gone, not left as they were.
		Member.waitFor("list reloaded", () -> goods(list, "碎花连衣裙") != null);
		assertEquals(View.VISIBLE, goods(list, "碎花连衣裙").findViewById(R.id.rl_price).getVisibility());
		assertEquals(View.GONE, goods(list, "碎花连衣裙").findViewById(R.id.tv_jifen).getVisibility());
	}

	@Test
	public void longPressDeletesTheFavourite() {
		ReferActivity activity = start(ReferActivity.SHOP_TYPE);
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		Member.waitFor("shop row", () -> row(list, ShopItem.class) != null);
		longPressDelete(activity, list, row(list, ShopItem.class));
		// The shop row disappears only after the reload; the server is then asked directly, so the
		// test proves the delete reached it and not just the screen.
		Member.waitFor("list reloaded", () -> row(list, ShopItem.class) == null);
		SoapAction<String> shops = new SoapAction<String>(SoapAction.ACTION_TYPE.ACTION_COMMON, "showcollection") {
			@Override
			protected String parseJson(String json) {
				return json;
			}
		};
		// showcollection takes capitalised CuserId and Type, unlike addcollection's parameters;
		// Type 4 matches the shop favourite added in setUp.
		shops.addJsonParam("CuserId", member.id);
		shops.addJsonParam("Type", 4);
		assertFalse(Calls.call(shops).contains("老街小吃"));
	}
}
