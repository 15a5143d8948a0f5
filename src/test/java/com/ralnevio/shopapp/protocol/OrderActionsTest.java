/*
 * Protocol tests for the cart, orders, payment and address regions, run against servers restarted
 * in setUp. The helpers build actions with their JSON parameters: addOrder posts one PayOrder,
 * cart reads a user's cart, orders reads one list type, and cartToOrder builds an unsent
 * cart-to-order action. The tests chain these so that each step's result feeds the next; for
 * example, cart row ids go to deletion, the order id goes to the status update, and the order
 * number goes into the pay string. Users come from AccountActionsTest.login, each with its own
 * phone number, so carts and orders start empty.
 */
package com.ralnevio.shopapp.protocol;

import static com.ralnevio.shopapp.protocol.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.buy.OrderDetail;
import com.ralnevio.shopapp.buy.PayOrder;
import com.ralnevio.shopapp.protocol.action.AddCartAction;
import com.ralnevio.shopapp.protocol.action.AddOrderAction;
import com.ralnevio.shopapp.protocol.action.CartAction;
import com.ralnevio.shopapp.protocol.action.CompleteOrderAction;
import com.ralnevio.shopapp.protocol.action.CreditsPayAction;
import com.ralnevio.shopapp.protocol.action.DelCartItemAction;
import com.ralnevio.shopapp.protocol.action.GetCreditsAction;
import com.ralnevio.shopapp.protocol.action.PayAccountAction;
import com.ralnevio.shopapp.protocol.action.RegionAction;
import com.ralnevio.shopapp.protocol.action.ShopCart2OrderAction;
import com.ralnevio.shopapp.protocol.action.UpdateOrderStatusAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.result.AddOrderResult;
import com.ralnevio.shopapp.protocol.result.CartResult;
import com.ralnevio.shopapp.protocol.result.PayAccountResult;
import com.ralnevio.shopapp.protocol.result.RegionResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cart, orders, payment and the address regions. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {

	@Before
	public void setUp() {
		TestServers.start();
	}

	/**
	 * Builds one order for shop 1 with a shipping fee of 10 and a single goods line, and posts it
	 * as a one-element JSON array.
	 */
	static AddOrderResult addOrder(int userId, int goodsId, int number, int orderstatus) {
		PayOrder order = new PayOrder();
		order.setUserId("" + userId);
		order.setShopId("1");
		order.setTitle("test");
		order.setShippingFee("10");
		order.setGoodsJson("[{\"goodsid\":" + goodsId + ",\"number\":" + number + "}]");
		order.setOrderstatus(orderstatus);
		AddOrderAction action = new AddOrderAction(ACTION_TYPE.ACTION_COMMON, "AddOrder");
		action.addJsonParam("order", new JSONArray().put(order.toJson()));
		return call(action);
	}

	private static CartResult cart(int userId) {
		CartAction action = new CartAction(ACTION_TYPE.ACTION_COMMON, "ShopCarList");
		action.addJsonParam("userid", userId);
		return call(action);
	}

	/**
	 * List type 1 holds the orders still open and type 2 the finished ones; the status 6 update
	 * below moves an order from one list to the other.
	 */
	private static ArrayList<OrderDetail> orders(int userId, int type) {
		CompleteOrderAction action = new CompleteOrderAction(ACTION_TYPE.ACTION_COMMON, "OrderLists");
		action.addJsonParam("userid", userId);
		action.addJsonParam("type", type);
		action.moveToFristPage();
		return Calls.call(action).orders;
	}

	/**
	 * Returned unsent so that one test can call it and another can expect its error through
	 * Calls.error.
	 */
	private static ShopCart2OrderAction cartToOrder(int userId, JSONArray ids) {
		ShopCart2OrderAction action = new ShopCart2OrderAction(ACTION_TYPE.ACTION_COMMON, "ShopCarOrder");
		action.addJsonParam("carid", ids);
		action.addJsonParam("userid", "" + userId);
		action.addJsonParam("consignee", "张三");
		action.addJsonParam("address", "文三路 1 号");
		action.addJsonParam("orderstatus", "3");
		action.addJsonParam("shippingfee", "10");
		return action;
	}

	@Test
	public void cartRowsBecomeAnOrderThatMovesToFinished() throws Exception {
		int user = AccountActionsTest.login("register", "13922220001", "pass123").id;
		AddCartAction add = new AddCartAction(ACTION_TYPE.ACTION_COMMON, "AddShopCar");
		add.addJsonParam("userid", user);
		add.addJsonParam("goodsid", 1);
		add.addJsonParam("number", 2);
		// The attrs array puts one option on the cart row; it comes back later on the order's
		// goods line.
		add.addJsonParam("attrs", new JSONArray("[{\"name\":\"颜色\",\"sub\":[{\"name\":\"蓝\"}]}]"));
		assertTrue(call(add).isSuccess());
		add.addJsonParam("goodsid", 3);
		add.addJsonParam("number", 1);
		add.addJsonParam("attrs", new JSONArray());
		assertTrue(call(add).isSuccess());
		CartResult cart = cart(user);
		assertEquals(2, cart.getOrders().size());
		// Two rows total 398.00; after the second row is deleted, 318.00 is left, so that row cost
		// 80.00 and the first is 2 × 159.00.
		assertEquals("398.00", cart.getTotalPrice());
		assertEquals("碎花连衣裙", cart.getOrders().get(0).getGoodsName());

		DelCartItemAction del = new DelCartItemAction(ACTION_TYPE.ACTION_COMMON, "DelShopCar");
		// Rows are deleted by a JSON array of cart ids, here the id of the second row.
		del.addJsonParam("shopcarid", new JSONArray().put(cart.getOrders().get(1).getId()));
		assertEquals(1, call(del).flag);
		cart = cart(user);
		assertEquals("318.00", cart.getTotalPrice());

		call(cartToOrder(user, new JSONArray().put(cart.getOrders().get(0).getId())));
		// Turning the row into an order removes it from the cart.
		assertTrue(cart(user).getOrders().isEmpty());
		ArrayList<OrderDetail> open = orders(user, 1);
		assertEquals(1, open.size());
		OrderDetail order = open.get(0);
		assertEquals("3", order.getOrderstatus());
		// 328.00 is the remaining 318.00 goods plus the shipping fee of 10 set by cartToOrder.
		assertEquals("328.00", order.getOrderTotal());
		assertEquals("2", order.getGoodsList().get(0).getNumber());
		assertEquals("蓝", order.getGoodsList().get(0).getAttrs().get(0).getSub().get(0).getName());

		UpdateOrderStatusAction confirm = new UpdateOrderStatusAction(ACTION_TYPE.ACTION_COMMON, "Upgradeorders");
		confirm.addJsonParam("orderid", order.getOrderId());
		confirm.addJsonParam("orderstatus", 6);
		call(confirm);
		assertTrue(orders(user, 1).isEmpty());
		assertEquals("6", orders(user, 2).get(0).getOrderstatus());

		// The cart-delete action class is reused with the DelOrder method; it takes an array of
		// order ids.
		DelCartItemAction delOrder = new DelCartItemAction(ACTION_TYPE.ACTION_COMMON, "DelOrder");
		delOrder.addJsonParam("orderid", new JSONArray().put(order.getOrderId()));
		assertEquals(1, call(delOrder).flag);
		assertTrue(orders(user, 2).isEmpty());
	}

	@Test
	public void anEmptyCartMakesNoOrder() {
		int user = AccountActionsTest.login("register", "13922220002", "pass123").id;
		// The new user has no cart rows, so passing cart id 1 ends in error code 1 and creates no
		// order.
		assertEquals(1, Calls.error(cartToOrder(user, new JSONArray().put(1))));
		assertTrue(orders(user, 1).isEmpty());
	}

	@Test
	public void buyNowWithCreditsPaysFromTheMembersCredits() {
		// User 1 buys one of goods 2 with order status 0.
		AddOrderResult added = addOrder(1, 2, 1, 0);
		assertFalse(added.getOrderNo().isEmpty());
		CreditsPayAction pay = new CreditsPayAction(ACTION_TYPE.ACTION_COMMON, "jifenpay");
		pay.setUserId("1");
		pay.addJsonParam("orderid", "" + added.getOrderId());
		assertEquals(1, call(pay).flag);
		GetCreditsAction credits = new GetCreditsAction(ACTION_TYPE.ACTION_COMMON, "getjifen");
		credits.setUserId("1");
		// After the credits payment, the member's used points read "80".
		assertEquals("80", call(credits).usedPoints);
		assertEquals("1", orders(1, 1).get(0).getBuy_type());
		assertEquals("3", orders(1, 1).get(0).getOrderstatus());
	}

	@Test
	public void alipayAccountOfTheShopSignsTheOrder() throws Exception {
		AddOrderResult added = addOrder(1, 1, 1, 1);
		PayAccountAction action = new PayAccountAction(ACTION_TYPE.ACTION_COMMON, "GetPayAccount");
		action.addJsonParam("companyid", "1");
		action.addJsonParam("type", "alipay");
		PayAccountResult account = call(action);
		assertEquals("2088000000000001", account.getPartnerId());
		PayOrder order = new PayOrder();
		order.setTitle("碎花连衣裙");
		order.setGoodsAmount("159.00");
		order.setShippingFee("10");
		String pay = order.toPayString(account.getPartnerId(), account.getAccount(),
				account.getBusinessPrivateKey(), added.getOrderId(), added.getOrderNo());
		// total_fee 169.00 is the goods amount 159.00 plus the shipping fee 10.
		assertTrue(pay.contains("out_trade_no=\"" + added.getOrderNo() + "\""));
		assertTrue(pay.contains("total_fee=\"169.00\""));
		assertTrue(pay.contains("&sign=\""));
		// Company 2 still succeeds but returns an empty partner id, so callers check the id rather
		// than expecting onError.
		action.addJsonParam("companyid", "2");
		assertTrue(call(action).getPartnerId().isEmpty());
	}

	@Test
	public void regionsComeAsProvincesThenCitiesThenDistricts() {
		RegionAction action = new RegionAction(ACTION_TYPE.ACTION_COMMON, "PcdLink");
		action.addJsonParam("parentid", 0);
		action.addJsonParam("type", 0);
		RegionResult provinces = call(action);
		assertEquals("2", provinces.getRegions().get(1).getId());
		// Row 0 has an empty id, so real regions start at index 1, which is why the next level
		// uses get(1).
		assertEquals("", provinces.getRegions().get(0).getId());
		assertEquals("浙江省", provinces.getRegionNames().get(1));
		// The same action is reused: parentid and type are set again for each level down.
		action.addJsonParam("parentid", provinces.getRegions().get(1).getId());
		action.addJsonParam("type", 1);
		RegionResult cities = call(action);
		// 3 rows including the leading empty-id row.
		assertEquals(3, cities.getRegions().size());
		action.addJsonParam("parentid", cities.getRegions().get(1).getId());
		action.addJsonParam("type", 2);
		assertEquals("西湖区", call(action).getRegionNames().get(1));
	}
}
