/*
 * Protocol tests for the catalogue side of the shop service, each run against servers started
 * fresh by TestServers.start in setUp. Each test builds a BusinessAction, ShopListAction or
 * another action, adds JSON parameters and sends it through Calls.call, which blocks until the
 * parsed result arrives. Paging and filtering reuse one action object: later addJsonParam and page
 * calls change the request that the next call sends. Comments and favourites go through
 * CommentUtils and CollectorUtils, which report by toast, so those tests poll ShadowToast before
 * reading the data back.
 */
package com.ralnevio.shopapp.protocol;

import static com.ralnevio.shopapp.protocol.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.action.BannerAction;
import com.ralnevio.shopapp.protocol.action.BusinessAction;
import com.ralnevio.shopapp.protocol.action.CheckVersionAction;
import com.ralnevio.shopapp.protocol.action.CommentAction;
import com.ralnevio.shopapp.protocol.action.InfoListAction;
import com.ralnevio.shopapp.protocol.action.ShopDetailAction;
import com.ralnevio.shopapp.protocol.action.ShopListAction;
import com.ralnevio.shopapp.protocol.action.TopicAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.result.AdvResult;
import com.ralnevio.shopapp.protocol.result.BussinesItemsResult;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.ralnevio.shopapp.protocol.result.CheckVersionResult;
import com.ralnevio.shopapp.protocol.result.CommentItem;
import com.ralnevio.shopapp.protocol.result.CommentItemsResult;
import com.ralnevio.shopapp.protocol.result.InfoItem;
import com.ralnevio.shopapp.protocol.result.ShopItemsResult;
import com.ralnevio.shopapp.utils.CollectorUtils;
import com.ralnevio.shopapp.utils.CommentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Goods, buy requests, shops, news, topics, banners, version; comments and favourites. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActionsTest {

	@Before
	public void setUp() {
		TestServers.start();
	}

	/**
	 * The result list is cast per row because its elements are read here only as goods items.
	 */
	private static BussnissItem item(BussinesItemsResult result, int i) {
		return (BussnissItem) result.list.get(i);
	}

	@Test
	public void goodsListPagesAndSearchByKeyword() {
		// This one action is sent several times; each call uses whatever parameters and page it
		// holds at that moment.
		BusinessAction action = new BusinessAction(ACTION_TYPE.ACTION_COMMON, "prodlist");
		action.addJsonParam("type", "0");
		action.setOrderType(1);
		action.moveToFristPage();
		BussinesItemsResult first = call(action);
		assertEquals(3, first.list.size());
		assertEquals("龙井新茶", item(first, 0).title);
		assertEquals("80.00", item(first, 0).discountPrice);
		// The first page already returned all 3 goods, so the next page is expected to be empty.
		action.moveToNextPage();
		assertTrue(call(action).list.isEmpty());
		// Back to the first page before filtering, otherwise the shop filter would be applied to
		// the empty second page.
		action.moveToFristPage();
		action.addJsonParam("ShopId", 1);
		assertEquals(2, call(action).list.size());
		action.addJsonParam("catalog", 10);
		assertEquals(2, call(action).list.size());
		// Setting catalog again to 12 keeps ShopId 1 and narrows the result to a list whose first
		// row is the shirt.
		action.addJsonParam("catalog", 12);
		assertEquals("休闲衬衫", item(call(action), 0).title);

		// The search type picks the kind of row: type 1 finds goods by keyword and type 2 finds
		// the buy request.
		BusinessAction search = new BusinessAction(ACTION_TYPE.ACTION_COMMON, "searchs");
		search.setKeyword("衬衫");
		search.setType(1);
		assertEquals("休闲衬衫", item(call(search), 0).title);
		search.setKeyword("龙井");
		search.setType(2);
		assertEquals("求购龙井茶", item(call(search), 0).title);
	}

	@Test
	public void supplyDemandShopsNewsTopicsAndShopDetail() {
		BusinessAction gq = new BusinessAction(ACTION_TYPE.ACTION_COMMON, "gqlist");
		gq.setType(1);
		gq.setStype(0);
		gq.setMemberID(0);
		gq.moveToFristPage();
		assertEquals("供应二手货架", item(call(gq), 0).title);

		ShopListAction shops = new ShopListAction(ACTION_TYPE.ACTION_COMMON, "shopinfo");
		shops.addJsonParam("shopid", 2);
		ShopItemsResult shop = call(shops);
		assertEquals("老街小吃", shop.list.get(0).shopName);
		assertEquals(1, shop.list.get(0).imageUrls.length);

		InfoListAction news = new InfoListAction(ACTION_TYPE.ACTION_COMMON, "getmessinfo");
		news.setTypeId(31);
		news.moveToFristPage();
		assertEquals("积分换礼", ((InfoItem) call(news).list.get(0)).tilte);

		TopicAction topic = new TopicAction(ACTION_TYPE.ACTION_COMMON, "GetSpecialTopic");
		topic.addJsonParam("id", 1);
		assertEquals("春茶到店", call(topic).getTopics().get(1).getIntheme_content());

		// Sent with no parameters; the reply carries the shop's phone number.
		assertEquals("0571-88000000", call(new ShopDetailAction(ACTION_TYPE.ACTION_COMMON, "getShopDetail")).getPhoneNumber());
	}

	@Test
	public void bannersLoadTheirPicturesThroughTheProxy() {
		AdvResult adv = call(new BannerAction());
		assertEquals("春季大促", adv.list.get(0).title);
		assertEquals("shop", adv.list.get(1).mapping.getType());
		// A non-null bitmap on a small ad shows that the picture was downloaded as well as the
		// banner data.
		assertTrue(adv.smallAd.get(0).bitmap != null);
	}

	@Test
	public void versionCheckOffersOnlyANewerVersion() {
		CheckVersionAction action = new CheckVersionAction(ACTION_TYPE.ACTION_COMMON, "checkversion");
		action.setVerion("1.0");
		CheckVersionResult old = call(action);
		// Version 1.0 gets info 500 with a download URL; version 2.0 gets 501, so the same action
		// compares each version sent.
		assertEquals(500, old.info);
		assertEquals("http://www.shop-site.example/app.apk", old.downloadurl);
		action.setVerion("2.0");
		assertEquals(501, call(action).info);
	}

	/**
	 * Drains the main looper in 20 ms steps, so any ms is rounded up to a multiple of 20 (for
	 * example, 30 runs two rounds).
	 */
	private static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 20) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/**
	 * Always reads page 0 of the comments for one subject type and subject id.
	 */
	private static CommentItemsResult comments(int type, int subject) {
		CommentAction action = new CommentAction(ACTION_TYPE.ACTION_COMMON, "getcomments");
		action.addJsonParam("type", type);
		action.addJsonParam("SubjectId", subject);
		action.setPage(0);
		return call(action);
	}

	@Test
	public void anUploadedCommentLeadsItsSubjectsComments() throws Exception {
		// The upload reports its outcome only by toast, so the loop polls the latest toast for up
		// to 100 rounds of about 20 ms.
		CommentUtils.getInstance().uploadComment(new CommentUtils.CommentUploadData(2, 1, "13800000001", "很合身"), 1,
				null, RuntimeEnvironment.getApplication());
		for (int i = 0; i < 100 && !"提交成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(20);
		}
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The new comment is expected at index 0 of the first page.
		assertEquals("很合身", ((CommentItem) comments(1, 2).list.get(0)).getContent());
		CommentAction page1 = new CommentAction(ACTION_TYPE.ACTION_COMMON, "getcomments");
		page1.addJsonParam("type", 1);
		page1.addJsonParam("SubjectId", 2);
		// Page 1 is empty, so all comments for this subject fit on page 0.
		page1.setPage(1);
		assertTrue(call(page1).list.isEmpty());
	}

	private static BussinesItemsResult favourites(int user) {
		BusinessAction action = new BusinessAction(ACTION_TYPE.ACTION_COMMON, "showcollection");
		action.addJsonParam("CuserId", user);
		action.addJsonParam("Type", 1);
		action.moveToFristPage();
		return call(action);
	}

	@Test
	public void favouritesAreAddedOnceAndRemoved() throws Exception {
		// A phone number used by no other test gives a user with no favourites yet.
		int user = AccountActionsTest.login("register", "13933330001", "pass123").id;
		// The same favourite is uploaded twice: the first toast reports success and the second
		// reports it is already kept.
		for (String expected : new String[] { "收藏成功", "已经收藏过了" }) {
			CollectorUtils.getInstance().uploadData(new CollectorUtils.UploadData(1, 1, user, 1),
					RuntimeEnvironment.getApplication());
			for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
				idle(20);
			}
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
		BussinesItemsResult kept = favourites(user);
		assertEquals(1, kept.list.size());
		// The duplicate upload left one row whose favourite count is still 1.
		assertEquals(1, item(kept, 0).favoraterNum);

		// The reply body is ignored; call only needs onSucceed, so parseJson returns a constant.
		SoapAction<Integer> del = new SoapAction<Integer>(ACTION_TYPE.ACTION_COMMON, "delcollection") {
			@Override
			protected Integer parseJson(String json) throws Exception {
				return 1;
			}
		};
		del.addJsonParam("UserId", user);
		del.addJsonParam("Type", 1);
		del.addJsonParam("SubjectId", 1);
		call(del);
		assertTrue(favourites(user).list.isEmpty());
	}

	@Test
	public void anUnknownMethodReachesOnError() {
		// A method name the server does not know ends in onError with code 1, not a parse of an
		// empty result.
		assertEquals(1, Calls.error(new ShopDetailAction(ACTION_TYPE.ACTION_COMMON, "nosuchmethod")));
	}
}
