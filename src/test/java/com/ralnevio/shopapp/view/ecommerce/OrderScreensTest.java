/*
 * Drives the cart, delivery-address, payment and order screens against the shop server. Every test
 * logs in a new member in setUp and clears the cached member in logOut, so their carts and orders
 * never mix. Goods and orders are set up by direct server calls (addCart, addOrder, raw), the
 * screens are started with the intents their callers would build, and the outcome is checked both
 * on screen and by reading the member's lists back from the server. address, dialog and
 * Screens.settle wait for the loads and answers that arrive in the background before a test goes
 * on.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static com.ralnevio.shopapp.view.ecommerce.GoodsScreensTest.item;
import static com.ralnevio.shopapp.view.ecommerce.GoodsScreensTest.raw;
import static com.ralnevio.shopapp.view.ecommerce.GoodsScreensTest.waitFor;
import static com.ralnevio.shopapp.Screens.click;
import static com.ralnevio.shopapp.Screens.start;
import static com.ralnevio.shopapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnevio.shopapp.buy.OrderDetail;
import com.ralnevio.shopapp.buy.PayOrder;
import com.ralnevio.shopapp.buy.alipay.Alipay;
import com.ralnevio.shopapp.Screens;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.AddCartAction;
import com.ralnevio.shopapp.protocol.action.AddOrderAction;
import com.ralnevio.shopapp.protocol.action.CompleteOrderAction;
import com.ralnevio.shopapp.protocol.action.LoginAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.Constants;
import com.chanceapp.guangjiewang.R;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Cart, delivery address, payment and orders, against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
	/**
	 * The member created in setUp; its id goes into every direct server call.
	 */
	private LoginResult lr;

	@Before
	public void setUp() {
		// Set before any screen is built and cleared in logOut, so it does not leak into other
		// test classes.
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a pick is reported once, as on a device
		TestServers.start();
		lr = Member.loggedIn();
	}

	@After
	public void logOut() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Clearing the cached member keeps the next test from starting logged in as this one.
		DataCache.getInstance().put("isLogined", null);
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private void addCart(int goodsId, int number) {
		AddCartAction action = new AddCartAction(ACTION_TYPE.ACTION_COMMON, "AddShopCar");
		action.addJsonParam("userid", lr.id);
		action.addJsonParam("goodsid", goodsId);
		action.addJsonParam("number", number);
		// Setting up a cart must succeed, or the screen checks below would run against the wrong
		// cart.
		assertTrue(Calls.call(action).isSuccess());
	}

	/** A new order of the member, as MyOrdersActivity gets it from OrderLists. */
	private OrderDetail addOrder(int goodsId, int orderstatus) {
		PayOrder order = new PayOrder();
		// The ids are strings in PayOrder, hence the concatenation with "".
		order.setUserId("" + lr.id);
		order.setShopId("1");
		order.setGoodsJson("[{\"goodsid\":" + goodsId + ",\"number\":1}]");
		order.setOrderstatus(orderstatus);
		AddOrderAction add = new AddOrderAction(ACTION_TYPE.ACTION_COMMON, "AddOrder");
		add.addJsonParam("order", new JSONArray().put(order.toJson()));
		String id = "" + Calls.call(add).getOrderId();
		CompleteOrderAction list = new CompleteOrderAction(ACTION_TYPE.ACTION_COMMON, "OrderLists");
		list.addJsonParam("userid", lr.id);
		list.addJsonParam("type", 1);
		list.moveToFristPage();
		for (OrderDetail one : Calls.call(list).orders) {
			if (one.getOrderId().equals(id)) {
				return one;
			}
		}
		throw new AssertionError("no order " + id);
	}

	/** The address a member saved on an earlier visit. */
	private static void savedAddress() {
		// The keys ReceiveAddressActivity reads to fill in a saved address, stored in the
		// "receiveInfo" preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("receiveInfo", Context.MODE_PRIVATE).edit()
				.putString("receiver", "张三").putString("phone", "13912345678").putString("address", "文三路 1 号")
				.putString("zipCode", "310000").putString("provinceId", "2").putString("cityId", "4")
				.putString("districtId", "7").putString("province", "浙江省").putString("city", "杭州市")
				.putString("district", "西湖区").commit();
	}

	private static ReceiveAddressActivity address(Intent intent) throws Exception {
		final ReceiveAddressActivity a = start(ReceiveAddressActivity.class, intent);
		// Three entries are the prompt plus two provinces; until then the spinners cannot be
		// picked from.
		waitFor(() -> ((Spinner) a.findViewById(R.id.province)).getAdapter().getCount() == 3);
		return a;
	}

	/** The dialog showing this message, once it is up. */
	private static AlertDialog dialog(final String message) throws Exception {
		// Both the dialog and its message are checked, since an earlier dialog may still be the
		// latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void cartTotalsCheckedGoodsDeletesAndChecksOut() throws Exception {
		addCart(1, 2);
		addCart(3, 1);
		final CartActivity a = start(CartActivity.class, new Intent());
		final ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// With nothing checked, paying is refused with a toast.
		assertEquals(a.getString(R.string.select_goods_to_pay), clickToast(a, R.id.cart_ok));

		a.findViewById(R.id.checkall).performClick();
		// Goods 1 twice and goods 3 once: the 80.0 left after goods 1 is deleted gives 2 × 159 +
		// 80 = 398.
		assertEquals("398.0", text(a, R.id.cart_total_price));
		// The button counts pieces, 2 + 1 = 3, while the orders extra holds the 2 cart entries.
		assertEquals("结算(3)", text(a, R.id.cart_ok));
		Intent out = click(a, R.id.cart_ok);
		assertEquals(ReceiveAddressActivity.class.getName(), screen(out));
		assertEquals("cart", out.getStringExtra("type"));
		assertEquals(2, ((HashSet<?>) out.getSerializableExtra("orders")).size());

		View row = list.getAdapter().getView(0, null, list);
		// A long press shows the row's delete button, which is only then clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		row.findViewById(R.id.cart_del_item).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("80.0", text(a, R.id.cart_total_price));
		// The delete reached the server, not just the list on screen.
		assertTrue(!raw("ShopCarList", "userid", lr.id).contains("碎花连衣裙"));
	}

	private static String clickToast(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void cartAndOrdersNeedALogin() {
		// Logged out, both screens hand over to LoginActivity; the cart also finishes itself.
		DataCache.getInstance().put("isLogined", null);
		CartActivity cart = start(CartActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(cart).getNextStartedActivity()));
		assertTrue(cart.isFinishing());
		MyOrdersActivity orders = start(MyOrdersActivity.class, new Intent());
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(orders).getNextStartedActivity()));
	}

	@Test
	public void addressPicksEachRegionAndTurnsTheCartIntoAnOrder() throws Exception {
		addCart(1, 1);
		// Without a saved address the form starts empty and every check on it is hit in turn.
		RuntimeEnvironment.getApplication().getSharedPreferences("receiveInfo", Context.MODE_PRIVATE).edit().clear().commit();
		final CartActivity cart = start(CartActivity.class, new Intent());
		waitFor(() -> ((ListView) cart.findViewById(R.id.listview)).getAdapter() != null);
		cart.findViewById(R.id.checkall).performClick();
		final ReceiveAddressActivity a = address(click(cart, R.id.cart_ok));
		final Spinner province = (Spinner) a.findViewById(R.id.province);
		final Spinner city = (Spinner) a.findViewById(R.id.city);
		final Spinner district = (Spinner) a.findViewById(R.id.district);
		Screens.settle(); // the first city list, if any, comes in first
		assertEquals("请选择省份", province.getAdapter().getItem(0));
		// The receiver is the first field checked, so this toast comes before any region is
		// picked.
		assertEquals("请填写收货人", clickToast(a, R.id.address_ok));
		((TextView) a.findViewById(R.id.receiver)).setText("张三");
		((TextView) a.findViewById(R.id.phone)).setText("13912345678");
		((TextView) a.findViewById(R.id.address)).setText("中山路 1 号");
		((TextView) a.findViewById(R.id.zipCode)).setText("210000");

		// each pick settles until the list it asked for is in
		province.setSelection(2); // 江苏省, a single city
		// Two entries are the prompt plus the single city.
		waitFor(() -> city.getAdapter().getCount() == 2 && "请选择城市".equals(city.getAdapter().getItem(0)));
		Screens.settle();
		// A province alone is not enough; each missing level gets its own toast.
		assertEquals("请选择要发往的城市", clickToast(a, R.id.address_ok));
		city.setSelection(1);
		waitFor(() -> district.getAdapter().getCount() == 2 && "请选择区/县".equals(district.getAdapter().getItem(0)));
		Screens.settle();
		assertEquals("请选择要发往的区/县", clickToast(a, R.id.address_ok));
		district.setSelection(1);
		Screens.settle();

		a.findViewById(R.id.address_ok).performClick();
		// For cart goods, confirming the dialog turns the cart into an order and opens the order
		// list.
		dialog(a.getString(R.string.convert_order)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MyOrdersActivity.class.getName(), screen(shadowOf(a).getNextStartedActivity()));
		// Confirming saves the ids of the three picks for the next visit.
		assertEquals("3/6/10", sp(a, "provinceId") + "/" + sp(a, "cityId") + "/" + sp(a, "districtId"));
		assertTrue(raw("OrderLists", "userid", lr.id, "type", 1).contains("碎花连衣裙"));
		// The ordered goods leave the cart.
		assertTrue(!raw("ShopCarList", "userid", lr.id).contains("碎花连衣裙"));
	}

	@Test
	public void anotherProvinceDropsTheSavedCityAndDistrict() throws Exception {
		savedAddress();
		// An empty orders set is enough here, since the test stops before anything is bought.
		final ReceiveAddressActivity a = address(new Intent().putExtra("type", "cart").putExtra("orders", new HashSet<Integer>()));
		final Spinner city = (Spinner) a.findViewById(R.id.city);
		((Spinner) a.findViewById(R.id.province)).setSelection(2); // 江苏省, city and district untouched
		waitFor(() -> city.getAdapter().getCount() == 2);
		Screens.settle();
		// Changing the province shows no dialog; the saved city and district are dropped without
		// asking.
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("请选择要发往的城市", clickToast(a, R.id.address_ok));
	}

	private static String sp(Context c, String key) {
		return c.getSharedPreferences("receiveInfo", Context.MODE_PRIVATE).getString(key, null);
	}

	/** Item screen, then address, as a member buying these goods now. */
	private Intent payWayForBuyNow(int goodsId) throws Exception {
		savedAddress();
		final ItemDetailActivity item = start(ItemDetailActivity.class,
				new Intent().putExtra("type", "buy").putExtra("goods", item("prodlist", goodsId)));
		// The fee text is filled in once the goods have loaded; the buy button is pressed after
		// that.
		waitFor(() -> text(item, R.id.item_fee).length() > 0);
		ReceiveAddressActivity a = address(click(item, R.id.item_ok));
		// With a saved address the button goes straight to payment.
		Intent pay = click(a, R.id.address_ok);
		assertEquals(PayWayActivity.class.getName(), screen(pay));
		// The shipping fee of the goods is carried in the order passed to payment.
		assertEquals("10", ((PayOrder) pay.getSerializableExtra("order")).toJson().getString("shippingfee"));
		return pay;
	}

	@Test
	public void payCashOnDeliveryCreatesTheOrder() throws Exception {
		PayWayActivity a = start(PayWayActivity.class, payWayForBuyNow(1));
		a.findViewById(R.id.pay_cash).performClick();
		dialog(a.getString(R.string.arrive_pay_dial));
		// Cash on delivery creates the order with status 3.
		assertTrue(raw("OrderLists", "userid", lr.id, "type", 1).contains("\"orderstatus\":\"3\""));
	}

	@Test
	public void payByAlipayLeavesTheOrderUnpaid() throws Exception {
		PayWayActivity a = start(PayWayActivity.class, payWayForBuyNow(1));
		a.findViewById(R.id.pay_ali).performClick();
		// Alipay answers unpaid unless Alipay.answerPaid is set, so the order stays at status 1
		// and no screen opens.
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(raw("OrderLists", "userid", lr.id, "type", 1).contains("\"orderstatus\":\"1\""));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void orderDetailPaysAnUnpaidOrderCashOnDelivery() throws Exception {
		OrderDetail order = addOrder(1, 1);
		OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order", order).putExtra("type", "1"));
		// The "type" extra is the order status; "1" shows the order as not completed.
		assertEquals("未完成", text(detail, R.id.order_status));
		Intent pay = click(detail, R.id.pay);
		assertEquals("order", pay.getStringExtra("type"));
		assertEquals(order.getOrderId(), pay.getStringExtra("orderId"));

		final PayWayActivity a = start(PayWayActivity.class, pay);
		// Paying by credits is hidden here; payByCreditsWhereTheIndustryAllows shows it appears
		// under industry 35.
		assertEquals(View.GONE, a.findViewById(R.id.pay_credits).getVisibility());
		a.findViewById(R.id.pay_cash).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(MyOrdersActivity.class.getName(), screen(shadowOf(a).getNextStartedActivity()));
		assertTrue(raw("OrderLists", "userid", lr.id, "type", 1).contains("\"orderstatus\":\"3\""));
	}

	@Test
	public void addressForAnOrderGoesToPaymentWithTheOrder() throws Exception {
		savedAddress();
		OrderDetail order = addOrder(1, 1);
		// With type "detail" the address screen pays an existing order instead of creating one.
		Intent pay = click(address(new Intent().putExtra("type", "detail").putExtra("orderDetail", order)), R.id.address_ok);
		assertEquals("order", pay.getStringExtra("type"));
		assertEquals(order.getOrderId(), pay.getStringExtra("orderId"));
		JSONObject o = ((PayOrder) pay.getSerializableExtra("order")).toJson();
		// The saved address, including the region ids, is copied into the order sent to payment.
		assertEquals("张三/13912345678/2/4/7/文三路 1 号/310000", o.optString("receiver") + "/" + o.optString("phone") + "/"
				+ o.optString("province") + "/" + o.optString("city") + "/" + o.optString("district") + "/"
				+ o.optString("address") + "/" + o.optString("zipcode"));
	}

	@Test
	public void buyTwinPaysTheOrderItIsGivenByAlipay() throws Exception {
		OrderDetail order = addOrder(1, 1);
		PayOrder pay = new PayOrder();
		pay.setShopId("1");
		// The same button ids in the buy package's own PayWayActivity.
		final com.ralnevio.shopapp.buy.PayWayActivity a = start(com.ralnevio.shopapp.buy.PayWayActivity.class, new Intent()
				.putExtra("type", "order").putExtra("orderId", order.getOrderId()).putExtra("orderNo", order.getOrderNo()).putExtra("order", pay));
		// A static flag: reset in finally so a failing test does not leave later payments answered
		// as paid.
		Alipay.answerPaid = true;
		try {
			a.findViewById(R.id.pay_ali).performClick();
			waitFor(() -> a.isFinishing());
		} finally {
			Alipay.answerPaid = false;
		}
		assertEquals(MyOrdersActivity.class.getName(), screen(shadowOf(a).getNextStartedActivity()));
		assertTrue(raw("OrderLists", "userid", lr.id, "type", 1).contains("\"orderstatus\":\"3\""));
	}

	@Test
	public void payByCreditsWhereTheIndustryAllows() throws Exception {
		// Status 0 is what this order is created with; only its id and number are passed on below.
		OrderDetail order = addOrder(2, 0);
		int industry = Constants.INDUSTRY_ID;
		// The previous value is restored in finally, as the field is static and read by other
		// tests.
		Constants.INDUSTRY_ID = 35;
		try {
			PayWayActivity a = start(PayWayActivity.class, new Intent().putExtra("type", "order")
					.putExtra("orderId", order.getOrderId()).putExtra("orderNo", order.getOrderNo()).putExtra("order", new PayOrder()));
			assertEquals(View.VISIBLE, a.findViewById(R.id.pay_credits).getVisibility());
			a.findViewById(R.id.pay_credits).performClick();
			// A new member has too few credits, so paying is refused and no screen opens.
			waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(a).getNextStartedActivity());

			for (int i = 0; i < 25; i++) {
				raw("share", "userid", lr.id, "type", "1"); // 50 credits: goods 2 bought now is paid
			}
			final PayWayActivity b = start(PayWayActivity.class, payWayForBuyNow(2));
			b.findViewById(R.id.pay_credits).performClick();
			waitFor(() -> b.isFinishing());
			int lists = 0;
			// Drains every started activity, so the check also holds if the order list were opened
			// more than once.
			for (Intent next; (next = shadowOf(b).getNextStartedActivity()) != null;) {
				lists += screen(next).equals(MyOrdersActivity.class.getName()) ? 1 : 0;
			}
			assertEquals(1, lists);
		} finally {
			Constants.INDUSTRY_ID = industry;
		}
	}

	@Test
	public void myOrdersListByTabOpenAndDelete() throws Exception {
		addOrder(1, 1);
		addOrder(3, 3);
		OrderDetail done = addOrder(1, 3);
		// Sets the third order to status 6 on the server so it moves to the completed tab.
		raw("Upgradeorders", "orderid", done.getOrderId(), "orderstatus", 6);
		final MyOrdersActivity a = start(MyOrdersActivity.class, new Intent());
		final ListView topay = (ListView) a.findViewById(R.id.topay_listview);
		// Besides the orders, the adapter counts two more rows: one before them, the row at
		// position 0, and the footer after them.
		waitFor(() -> topay.getAdapter().getCount() == 2 + 2);
		View row = topay.getAdapter().getView(1, null, topay);
		topay.performItemClick(row, 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), screen(open));
		// Row 1 is the status-3 order, and its status is passed on as "type".
		assertEquals("3", open.getStringExtra("type"));

		// a finger held on the row past the long-press time, then lifted: its delete button, no detail
		View held = topay.getChildAt(1);
		float x = held.getLeft() + held.getWidth() / 2f, y = held.getTop() + held.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		topay.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the tap and long-press timeouts lets the long press fire before the finger
		// is lifted.
		ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		topay.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivity());
		held.findViewById(R.id.order_del_item).performClick();
		// The deleted order leaves the list, leaving one order plus the two extra rows.
		waitFor(() -> topay.getAdapter().getCount() == 1 + 2);

		a.findViewById(R.id.completed).performClick();
		final ListView complete = (ListView) a.findViewById(R.id.complete_listview);
		waitFor(() -> complete.getAdapter().getCount() == 1 + 2);
		complete.performItemClick(complete.getAdapter().getView(1, null, complete), 1, 0);
		open = shadowOf(a).getNextStartedActivity();
		assertEquals("6", open.getStringExtra("type"));
		// Completed orders also pass their waybill.
		assertTrue(open.hasExtra("express_no"));
	}

	@Test
	public void myOrdersLoadTheNextPageAndOpenItsOrders() throws Exception {
		for (int i = 0; i < 11; i++) {
			addOrder(1, 1);
		}
		final MyOrdersActivity a = start(MyOrdersActivity.class, new Intent());
		final ListView topay = (ListView) a.findViewById(R.id.topay_listview);
		waitFor(() -> topay.getAdapter().getCount() == 10 + 2);
		// The footer loads the next page; ten orders fit on the first, so the eleventh only
		// appears after this.
		topay.findViewById(R.id.pull_foot_content).performClick();
		waitFor(() -> topay.getAdapter().getCount() == 11 + 2);
		// Position 11 is the eleventh order, after the row at position 0.
		View last = topay.getAdapter().getView(11, null, topay);
		topay.performItemClick(last, 11, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(((OrderDetail) last.getTag(R.id.tag_item)).getOrderId(),
				((OrderDetail) open.getSerializableExtra("order")).getOrderId());
		assertEquals("1", open.getStringExtra("type"));
	}

	@Test
	public void shippedOrderShowsItsExpressCompanyAndWaybill() throws Exception {
		// A preset member of the test server who owns a shipped order with a waybill.
		LoginAction login = new LoginAction(ACTION_TYPE.ACTION_COMMON, "chklogin");
		login.setUserName("13800000001");
		login.setPassword("123456");
		DataCache.getInstance().put("isLogined", Calls.call(login));
		final MyOrdersActivity orders = start(MyOrdersActivity.class, new Intent());
		final ListView topay = (ListView) orders.findViewById(R.id.topay_listview);
		waitFor(() -> topay.getAdapter().getCount() > 2);
		int pos = 1;
		// Rows are scanned from position 1 until one with status 5 turns up.
		while (!"5".equals(((OrderDetail) topay.getAdapter().getView(pos, null, topay).getTag(R.id.tag_item)).getOrderstatus())) {
			pos++; // other tests' orders of this member come first
		}
		topay.performItemClick(topay.getAdapter().getView(pos, null, topay), pos, 0);
		OrderDetailActivity detail = start(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
		ExpressActivity express = start(ExpressActivity.class, click(detail, R.id.wuliu_layout));
		assertEquals("顺丰速运", text(express, R.id.express_company));
		assertEquals("SF100200300", text(express, R.id.express_number));
	}

	@Test
	public void orderDetailTracksTheParcelAndConfirmsReceipt() throws Exception {
		OrderDetail order = addOrder(1, 3);
		// Status 5 is set on the server directly; the screen takes the status and express details
		// from its extras.
		raw("Upgradeorders", "orderid", order.getOrderId(), "orderstatus", 5);
		final OrderDetailActivity a = start(OrderDetailActivity.class, new Intent().putExtra("order", order).putExtra("type", "5")
				.putExtra("express_type", "shunfeng").putExtra("express_no", "SF1").putExtra("express_com", "顺丰速运"));
		assertEquals("顺丰速运", text(a, R.id.wuliu_compy));
		assertEquals("SF1", text(a, R.id.wuliu_number));
		Intent track = click(a, R.id.wuliu_layout);
		assertEquals(ExpressActivity.class.getName(), screen(track));
		assertEquals("SF1", track.getStringExtra("express_no"));

		// For status 5 the title's right button confirms receipt.
		assertEquals("确认收货", text(a, R.id.ec_title_right));
		a.findViewById(R.id.ec_title_right).performClick();
		waitFor(() -> a.isFinishing());
		assertTrue(ShadowToast.showedToast("确认成功"));
		assertEquals(MyOrdersActivity.class.getName(), screen(shadowOf(a).getNextStartedActivity()));
		// Once confirmed, the order is listed with status 6 in the type-2 list.
		assertTrue(raw("OrderLists", "userid", lr.id, "type", 2).contains("\"orderstatus\":\"6\""));
	}

	@Test
	public void aReceiptTheServerRefusesIsNotConfirmed() throws Exception {
		OrderDetail order = addOrder(1, 3);
		// The order is deleted first, so the server refuses the confirmation.
		raw("DelOrder", "orderid", order.getOrderId()); // gone meanwhile
		OrderDetailActivity a = start(OrderDetailActivity.class, new Intent().putExtra("order", order).putExtra("type", "5"));
		a.findViewById(R.id.ec_title_right).performClick();
		// Lets the refusal come back before checking that neither the success toast nor the order
		// list appeared.
		Screens.settle();
		assertTrue(!ShadowToast.showedToast("确认成功"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
