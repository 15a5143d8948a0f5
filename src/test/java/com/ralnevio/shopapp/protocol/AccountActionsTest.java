/*
 * Calls the account actions through Calls.call against TestServers and checks what each server
 * method answers. The methods are register and chklogin, changepassword, sign and share with
 * getjifen, jifenpay and shoprequest. Each test registers its own phone number so accounts do not
 * collide. The refusal test instead uses 13800000001 and 13800000002, which must already exist on
 * the server for the duplicate and wrong-password answers to appear.
 */
package com.ralnevio.shopapp.protocol;

import static com.ralnevio.shopapp.protocol.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.action.CreditsPayAction;
import com.ralnevio.shopapp.protocol.action.GetCreditsAction;
import com.ralnevio.shopapp.protocol.action.LoginAction;
import com.ralnevio.shopapp.protocol.action.ShareAction;
import com.ralnevio.shopapp.protocol.action.ShoppingGunitAction;
import com.ralnevio.shopapp.protocol.action.SignAction;
import com.ralnevio.shopapp.protocol.action.UpdatePwdAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.result.CreditsPayResult;
import com.ralnevio.shopapp.protocol.result.CreditsResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.protocol.result.ShareResult;
import com.ralnevio.shopapp.protocol.result.SignResult;
import com.ralnevio.shopapp.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Members: register and log in, password change, credits, merchant application. */
@RunWith(RobolectricTestRunner.class)
public class AccountActionsTest {

	@Before
	public void setUp() {
		TestServers.start();
	}

	/**
	 * Only register needs the extra introducer and device fields. The result type comes from the
	 * call's target type, so one helper serves both methods.
	 */
	static LoginResult login(String method, String user, String password) {
		LoginAction action = new LoginAction(ACTION_TYPE.ACTION_COMMON, method);
		action.setUserName(user);
		action.setPassword(password);
		if (method.equals("register")) {
			action.setIntroducer("");
			action.setUUID("test-device");
		}
		return call(action);
	}

	@Test
	public void registerThenLogInWithTheTypedPasswordOrItsStoredMd5() {
		LoginResult reg = login("register", "13911110001", "secret1");
		assertEquals(1, reg.flag);
		LoginResult typed = login("chklogin", "13911110001", "secret1");
		assertEquals(1, typed.flag);
		// Success is flag 1 with info "500".
		assertEquals("500", typed.info);
		assertEquals("13911110001", typed.userName);
		// The MD5 of the password is accepted as well and resolves to the same account id.
		LoginResult auto = login("chklogin", "13911110001", MD5.md5("secret1"));
		assertEquals("500", auto.info);
		assertEquals(typed.id, auto.id);
	}

	@Test
	public void duplicateNameAndWrongPasswordAreRefused() {
		LoginResult dup = login("register", "13800000001", "whatever1");
		assertNotEquals(1, dup.flag);
		assertEquals("用户名已存在", dup.msg);
		LoginResult wrong = login("chklogin", "13800000002", "badpass");
		assertNotEquals(1, wrong.flag);
		assertEquals("密码错误", wrong.msg);
	}

	private static String changePassword(int userId, String oldPass, String newPass) {
		UpdatePwdAction action = new UpdatePwdAction(ACTION_TYPE.ACTION_COMMON, "changepassword");
		action.addJsonParam("old_pass", oldPass);
		action.addJsonParam("new_pass", newPass);
		action.addJsonParam("userid", userId);
		return call(action);
	}

	@Test
	public void changePasswordCodesAndTheNewPasswordLogsIn() {
		int id = login("register", "13911110002", "first11").id;
		// The codes are 504 for a wrong old password, 506 for a new password equal to the old, 502
		// for an unknown user id and 500 for success. The successful change runs last, so the
		// earlier checks still see first11 as current.
		assertEquals("504", changePassword(id, "nope", "second2"));
		assertEquals("506", changePassword(id, "first11", "first11"));
		assertEquals("502", changePassword(99999, "first11", "second2"));
		assertEquals("500", changePassword(id, "first11", "second2"));
		// After the change the old password is refused and the new one logs in.
		assertNotEquals(1, login("chklogin", "13911110002", "first11").flag);
		assertEquals("500", login("chklogin", "13911110002", "second2").info);
	}

	private static CreditsResult credits(int id) {
		GetCreditsAction action = new GetCreditsAction(ACTION_TYPE.ACTION_COMMON, "getjifen");
		action.setUserId("" + id);
		return call(action);
	}

	@Test
	public void signOncePerDayAndShareAddCredits() {
		int id = login("register", "13911110003", "pass123").id;
		SignAction sign = new SignAction(ACTION_TYPE.ACTION_COMMON, "sign");
		sign.setUserId("" + id);
		SignResult first = call(sign);
		assertEquals(1, first.flag);
		assertEquals("5", first.addCredicts);
		// A second sign on the same day is refused.
		SignResult again = call(sign);
		assertNotEquals(1, again.flag);
		ShareAction share = new ShareAction(ACTION_TYPE.ACTION_COMMON, "share");
		share.setUserId("" + id);
		share.setType("1");
		ShareResult shared = call(share);
		assertEquals("2", shared.addCredicts);
		CreditsResult c = credits(id);
		// A fresh account earns 5 for signing and 2 for sharing, 5 + 2 = 7, with nothing spent
		// yet.
		assertEquals("7", c.credicts);
		assertEquals("0", c.usedPoints);
	}

	@Test
	public void creditsTooLowRefusesPaymentWithCredits() {
		int id = login("register", "13911110004", "pass123").id;
		// The account was just registered and has earned no credits, so paying this order with
		// credits must fail.
		int orderId = OrderActionsTest.addOrder(id, 3, 1, 0).getOrderId();
		CreditsPayAction pay = new CreditsPayAction(ACTION_TYPE.ACTION_COMMON, "jifenpay");
		pay.setUserId("" + id);
		pay.addJsonParam("orderid", "" + orderId);
		CreditsPayResult result = call(pay);
		assertNotEquals(1, result.flag);
		assertEquals("积分不足", result.msg);
	}

	@Test
	public void merchantApplicationNeedsNameContactAndPhone() {
		ShoppingGunitAction action = new ShoppingGunitAction(ACTION_TYPE.ACTION_COMMON, "shoprequest");
		action.addJsonParam("shop_name", "新店");
		action.addJsonParam("main_products", "茶叶");
		action.addJsonParam("contact", "");
		action.addJsonParam("telephone", "13700000000");
		action.addJsonParam("message", "");
		action.addJsonParam("address", "河坊街");
		// The message is also empty, yet the second call succeeds, so only the empty contact
		// causes the 502.
		assertEquals("502", call(action));
		// The same action object is sent again with the contact filled in.
		action.addJsonParam("contact", "周先生");
		assertEquals("500", call(action));
	}
}
