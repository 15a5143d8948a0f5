/*
 * Robolectric tests of the goods, shop and news details, the comment list, the attribute chooser
 * and the buy-request and express screens, against the servers started in setUp. item and raw call
 * the server directly through Calls: item builds intents from real list entries, and raw reads
 * server state after a screen has acted. Replies arrive asynchronously, so checks that follow a
 * tap go through waitFor. Login state is the "isLogined" entry in DataCache, cleared before and
 * after each test; tests call Member.loggedIn when an action needs a member. shareFor sets
 * OnekeyShare.answerShared only for the length of one share.
 */
package com.ralnevio.shopapp.view.ecommerce;

import com.ralnevio.shopapp.Screens;
import static com.ralnevio.shopapp.Screens.click;
import static com.ralnevio.shopapp.Screens.start;
import static com.ralnevio.shopapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.detail.BuyDetailsActivity;
import com.ralnevio.shopapp.model.MapActivity;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.BusinessAction;
import com.ralnevio.shopapp.protocol.action.InfoListAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.CommentItem;
import com.ralnevio.shopapp.protocol.result.InfoItem;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.chanceapp.guangjiewang.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods, shop, news, comments, choosing a goods item and the buy request, against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class GoodsScreensTest {

	@Before
	public void setUp() {
		TestServers.start();
		DataCache.getInstance().put("isLogined", null);
	}

	@After
	public void logOut() {
		// Clearing again keeps a member logged in by one test from leaking into tests of other
		// classes.
		DataCache.getInstance().put("isLogined", null);
	}

	/** A goods item (buy: a buy request) as the lists give it. */
	static BussnissItem item(String method, int id) {
		BusinessAction action = new BusinessAction(ACTION_TYPE.ACTION_COMMON, method);
		// "gqlist" (buy requests) is asked with type 1 and every other method with type 0;
		// item("gqlist", 2) therefore searches the buy-request list.
		action.addJsonParam("type", "gqlist".equals(method) ? 1 : 0);
		// Only the first page is fetched, so an id that is not on it ends in the AssertionError
		// below.
		action.moveToFristPage();
		// Each entry is cast to BussnissItem and matched by id; the first match wins.
		for (SoapItem one : Calls.call(action).list) {
			if (((BussnissItem) one).id == id) {
				return (BussnissItem) one;
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** The raw reply of a server method, to read its state. */
	static String raw(String method, Object... params) {
		SoapAction<String> action = new SoapAction<String>(ACTION_TYPE.ACTION_COMMON, method) {
			@Override
			protected String parseJson(String json) {
				return json;
			}
		};
		// params are read as name/value pairs: raw("getjifen", "userid", id) adds one parameter.
		// An odd count throws ArrayIndexOutOfBoundsException and a name that is not a String
		// throws ClassCastException.
		for (int i = 0; i < params.length; i += 2) {
			action.addJsonParam((String) params[i], params[i + 1]);
		}
		return Calls.call(action);
	}

	/** Runs the main looper, its clock going on (layout passes come on frames), until the condition holds; 10 s at most. */
	static void waitFor(Callable<Boolean> condition) {
		Screens.waitFor("the screen", condition);
	}

	@Test
	public void supplyShowsGoodsAndBuysOrAddsToCart() {
		BussnissItem goods = item("prodlist", 1);
		ECSupplyDetailsActivity a = start(ECSupplyDetailsActivity.class, new Intent().putExtra("info.entry", goods));
		// Prices show two decimals and the 元 suffix; 199.00 is the list price and 159.00 the
		// discount price.
		assertEquals("199.00元", text(a, R.id.supply_details_price));
		assertEquals("159.00元", text(a, R.id.supply_details_price_discount));
		assertEquals("不支持", text(a, R.id.supply_details_credits));

		// click returns the intent a tap started, or null where the tap started none.
		Intent buy = click(a, R.id.buy_buy);
		assertEquals(ItemDetailActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("buy", buy.getStringExtra("type"));
		assertEquals(1, ((BussnissItem) buy.getSerializableExtra("goods")).id);
		assertEquals("cart", click(a, R.id.buy_addcart).getStringExtra("type"));

		// goods bought with credits never go into the cart
		ECSupplyDetailsActivity points = start(ECSupplyDetailsActivity.class,
				new Intent().putExtra("info.entry", item("prodlist", 3)));
		assertNull(click(points, R.id.buy_addcart));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void supplyOpenedByIdShowsThoseGoods() throws Exception {
		// Opened by "intent.id" alone, the screen loads the goods itself, so the title is awaited
		// before it is checked.
		final ECSupplyDetailsActivity a = start(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", 1));
		waitFor(() -> text(a, R.id.supply_details_title).length() > 0);
		assertEquals("碎花连衣裙", text(a, R.id.supply_details_title));
		assertEquals("159.00元", text(a, R.id.supply_details_price_discount));
	}

	@Test
	public void detailsOfAnUnknownIdOrNoPicturesTakeEveryTap() throws Exception {
		ECSupplyDetailsActivity a = start(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", 99));
		// The loading dialog closes once the server has answered that id 99 is unknown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With no goods loaded, none of these taps starts a screen.
		for (int id : new int[] { R.id.buy_buy, R.id.buy_addcart, R.id.title_comment, R.id.phone_panel, R.id.shop_panel }) {
			assertNull(click(a, id));
		}
		ECInfoDetailsActivity news = start(ECInfoDetailsActivity.class, new Intent().putExtra("intent.id", 99));
		// An unknown news id ends in this toast.
		waitFor(() -> ShadowToast.showedToast("没有找到资讯"));
		assertNull(click(news, R.id.title_comment));

		BussnissItem bare = item("prodlist", 1);
		// An empty picture array still lets the share go through and earn 2 credits.
		bare.iconURL = new String[0];
		Member.loggedIn();
		ECSupplyDetailsActivity shared = start(ECSupplyDetailsActivity.class, new Intent().putExtra("info.entry", bare));
		shareFor(shared, "领取了2积分");
	}

	@Test
	public void supplyOpensCommentsSellerShopAndFavourites() throws Exception {
		ECSupplyDetailsActivity a = start(ECSupplyDetailsActivity.class, new Intent().putExtra("info.entry", item("prodlist", 1)));
		Intent comments = click(a, R.id.title_comment);
		assertEquals(ECDetailCommentActivity.class.getName(), comments.getComponent().getClassName());
		// Comments are opened with the subject id and a type: 1 for goods here, 3 for news in
		// newsShowsItemCommentsAndFavourite.
		assertEquals(1, comments.getIntExtra("info.entry", -1));
		assertEquals(1, comments.getIntExtra("info.type", -1));
		assertEquals("tel:13800000001", click(a, R.id.phone_panel).getDataString());
		assertEquals(1, click(a, R.id.shop_panel).getIntExtra("intent.id", -1));
		// A guest tapping favourite is sent to log in.
		assertEquals(LoginActivity.class.getName(), click(a, R.id.title_collect).getComponent().getClassName());

		LoginResult lr = Member.loggedIn();
		a.findViewById(R.id.title_collect).performClick();
		waitFor(() -> ShadowToast.showedToast("收藏成功"));
		// The favourites list is read by type: 1 for goods, 4 for shops, 3 for news.
		assertTrue(raw("showcollection", "CuserId", lr.id, "Type", 1).contains("碎花连衣裙"));
		shareFor(a, "领取了2积分");
		// One share leaves the member with 2 credits on the server.
		assertTrue(raw("getjifen", "userid", lr.id).contains("\"jifen\":\"2\""));
	}

	/** A share that the platform answers completed earns credits. */
	private static void shareFor(Activity a, String toast) throws Exception {
		// The finally block turns automatic completion off again even when the toast never comes,
		// so no later share is answered by accident.
		OnekeyShare.answerShared = true;
		try {
			a.findViewById(R.id.title_share).performClick();
			waitFor(() -> ShadowToast.showedToast(toast));
		} finally {
			OnekeyShare.answerShared = false;
		}
	}

	@Test
	public void shopShowsItsDetailsAndGoods() throws Exception {
		final ECShopsDetailsActivity a = start(ECShopsDetailsActivity.class, new Intent().putExtra("intent.id", 1));
		waitFor(() -> text(a, R.id.shop_name).equals("衣尚服饰"));
		assertEquals("文三路 10 号", text(a, R.id.shop_range));

		a.findViewById(R.id.my_product_txt).performClick();
		final ListView list = (ListView) a.findViewById(R.id.sale_list);
		// The adapter count written as 2 + 2 is what the shop's goods list reports once its goods
		// have arrived; the tap below uses position 1.
		waitFor(() -> list.getAdapter().getCount() == 2 + 2);
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 0);
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(ECSupplyDetailsActivity.class.getName(), goods.getComponent().getClassName());
		assertTrue(goods.getSerializableExtra("info.entry") instanceof BussnissItem);
	}

	@Test
	public void shopDialsOpensSiteMapFavouriteAndGoesBackOnce() throws Exception {
		final ECShopsDetailsActivity a = start(ECShopsDetailsActivity.class, new Intent().putExtra("intent.id", 1));
		waitFor(() -> text(a, R.id.shop_name).length() > 0);
		assertEquals("tel:13800000001", click(a, R.id.phone_txt_layout).getDataString());
		Intent site = click(a, R.id.website_layout);
		assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://www.shop-site.example/shop1", site.getStringExtra("url"));
		Intent map = click(a, R.id.shop_range_layout);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(30.28, map.getDoubleExtra("info.lat", 0), 0.001);
		LoginResult lr = Member.loggedIn();
		a.findViewById(R.id.title_collect).performClick();
		waitFor(() -> ShadowToast.showedToast("收藏成功"));
		assertTrue(raw("showcollection", "CuserId", lr.id, "Type", 4).contains("衣尚服饰"));
		shareFor(a, "领取了2积分");

		// A full back press needs both the down and the up event.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(ECMainContainerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Back starts the main container once and no other screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
		assertTrue(WiseSiteApplication.isShopBack);
		// isShopBack is static, so it is reset here to keep later tests from seeing it set.
		WiseSiteApplication.isShopBack = false;
	}

	@Test
	public void newsShowsItemCommentsAndFavourite() throws Exception {
		InfoListAction action = new InfoListAction(ACTION_TYPE.ACTION_COMMON, "getmessinfo");
		// The subject ids go to the server as a JSON array.
		action.addJsonParam("subjectid", new JSONArray().put(1));
		action.moveToFristPage();
		InfoItem news = (InfoItem) Calls.call(action).list.get(0);
		final ECInfoDetailsActivity a = start(ECInfoDetailsActivity.class, new Intent().putExtra("info.entry", news));
		assertEquals("商业街春季活动开幕", text(a, R.id.info_title));
		// Date and source are joined by a full-width space.
		assertEquals("2026-03-01　来源：光街网", text(a, R.id.info_sub_title));
		Intent comments = click(a, R.id.title_comment);
		assertEquals(1, comments.getIntExtra("info.entry", -1));
		assertEquals(3, comments.getIntExtra("info.type", -1));

		LoginResult lr = Member.loggedIn();
		a.findViewById(R.id.title_collect).performClick();
		waitFor(() -> ShadowToast.showedToast("收藏成功"));
		assertTrue(raw("showcollection", "CuserId", lr.id, "Type", 3).contains("商业街春季活动开幕"));
	}

	@Test
	public void commentsListAndPostOneWhenLoggedIn() throws Exception {
		Intent intent = new Intent().putExtra("info.entry", 1).putExtra("info.type", 3);
		final ECDetailCommentActivity a = start(ECDetailCommentActivity.class, intent);
		final ListView list = (ListView) a.findViewById(R.id.comment_list);
		waitFor(() -> list.getAdapter().getCount() >= 3);
		// The size of the first page is kept: after a post the list returns to its first page,
		// which then holds one more row.
		final int rows = list.getAdapter().getCount();
		final View more = a.findViewById(R.id.pull_foot_content);
		// Tapping the footer asks for the next page; the footer is hidden once that load has
		// ended.
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		EditText box = (EditText) a.findViewById(R.id.info_comment);

		// An empty box is refused with a toast before the login check.
		a.findViewById(R.id.comment_submit).performClick();
		assertEquals(a.getString(R.string.comment_content_null_msg), ShadowToast.getTextOfLatestToast());
		box.setText("新店不错");
		// A guest with text is sent to log in.
		assertEquals(LoginActivity.class.getName(), click(a, R.id.comment_submit).getComponent().getClassName());

		Member.loggedIn();
		// the member has typed into the box, so it holds the focus
		shadowOf(a).setCurrentFocus(box);
		a.findViewById(R.id.comment_submit).performClick();
		assertEquals("", box.getText().toString());
		// Page 0 of the server's comments is polled until the post has arrived.
		waitFor(() -> raw("getcomments", "type", 3, "SubjectId", 1, "page", 0).contains("新店不错"));
		// the list goes back to its first page, which shows the new comment
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
		// The new comment is the first row after the list's headers.
		assertEquals("新店不错", ((CommentItem) list.getItemAtPosition(list.getHeaderViewsCount())).getContent());
	}

	@Test
	public void itemDetailChoosesAttributesAndBuysNow() throws Exception {
		final ItemDetailActivity a = start(ItemDetailActivity.class,
				new Intent().putExtra("type", "buy").putExtra("goods", item("prodlist", 1)));
		final LinearLayout attrs = (LinearLayout) a.findViewById(R.id.item_attrs);
		// The chooser is ready when it holds four child views; child 1 is a Spinner, and choosing
		// its entry 1 gives the "蓝" attribute read back below.
		waitFor(() -> attrs.getChildCount() == 4);
		((Spinner) attrs.getChildAt(1)).setSelection(1);
		// Plus raises the quantity from 1 to 2, so goodsAmount below is 2 × 159.00 = 318.0, the
		// discount price times the number.
		a.findViewById(R.id.item_plus).performClick();
		assertEquals("10", text(a, R.id.item_fee));

		Intent next = click(a, R.id.item_ok);
		assertEquals(ReceiveAddressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("buy", next.getStringExtra("type"));
		assertEquals("318.0", next.getStringExtra("goodsAmount"));
		JSONArray goods = new JSONArray(next.getStringExtra("goodsJson"));
		assertEquals(2, goods.getJSONObject(0).getInt("number"));
		assertEquals("蓝", goods.getJSONObject(0).getJSONArray("attrs").getJSONObject(0).getJSONArray("sub")
				.getJSONObject(0).getString("name"));
		// The fee is also stored in the application's goods attribute result.
		assertEquals("10", WiseSiteApplication.getContext().getGoodsAttrResult().getFee());
	}

	@Test
	public void itemDetailAddsToTheCart() throws Exception {
		Intent intent = new Intent().putExtra("type", "cart").putExtra("goods", item("prodlist", 1));
		ItemDetailActivity out = start(ItemDetailActivity.class, intent);
		// In cart mode a guest is sent to log in.
		assertEquals(LoginActivity.class.getName(), click(out, R.id.item_ok).getComponent().getClassName());

		final LoginResult lr = Member.loggedIn();
		final ItemDetailActivity a = start(ItemDetailActivity.class, intent);
		a.findViewById(R.id.item_ok).performClick();
		// A member's add to the cart finishes the screen once the server has answered, and the
		// cart then lists the goods.
		waitFor(() -> a.isFinishing());
		assertTrue(raw("ShopCarList", "userid", lr.id).contains("碎花连衣裙"));
	}

	@Test
	public void buyRequestAndExpressShowWhatTheyAreGiven() {
		BuyDetailsActivity buy = start(BuyDetailsActivity.class, new Intent().putExtra("info.entry", item("gqlist", 2)));
		assertEquals("求购龙井茶", text(buy, R.id.buy_title));
		ExpressActivity express = start(ExpressActivity.class,
				new Intent().putExtra("express_type", "顺丰速运").putExtra("express_no", "SF1"));
		assertEquals("顺丰速运", text(express, R.id.express_company));
		assertEquals("SF1", text(express, R.id.express_number));
	}
}
