package com.ralnevio.shopapp.view.ecommerce;

import com.ralnevio.shopapp.Screens;
import static org.junit.Assert.assertEquals;

import com.ralnevio.shopapp.net.NettyClient;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.LoginAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;


/** Test helpers of the member screens: a bounded wait, and members of the replacement shop server. */
final class Member {
	static final String PASSWORD = "secret1";
	private static final AtomicInteger SERIAL = new AtomicInteger();

	private Member() {
	}

	/** Runs the main looper until the condition holds, 10 s at most. */
	static void waitFor(String what, Callable<Boolean> condition) {
		Screens.waitFor(what, condition);
	}

	/** A user name (a mobile number) no other test uses. */
	static String newName() {
		return String.format("137%08d", (System.nanoTime() / 1000 + SERIAL.incrementAndGet()) % 100000000L);
	}

	/** Registers a new member and logs it in as LoginActivity does: the result kept as "isLogined". */
	static LoginResult loggedIn() {
		String name = newName();
		LoginAction register = new LoginAction(ACTION_TYPE.ACTION_COMMON, "register");
		register.setUserName(name);
		register.setPassword(PASSWORD);
		register.setIntroducer("");
		register.setUUID("test");
		assertEquals(1, Calls.call(register).flag);
		LoginAction login = new LoginAction(ACTION_TYPE.ACTION_COMMON, "chklogin");
		login.setUserName(name);
		login.setPassword(PASSWORD);
		LoginResult result = Calls.call(login);
		DataCache.getInstance().put("isLogined", result);
		return result;
	}

	/** Joins the chat server as the logged-in member, over the connection ECMainContainerActivity opens. */
	static void joinChat() {
		NettyClient.thread(ECMainContainerActivity.getcThread(), true);
		sendRequest.sendJoin();
		waitFor("chat join", () -> DataCache.getInstance().get("protubufJoin") != null);
	}
}
