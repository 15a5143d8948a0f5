/*
 * Drives LoginActivity under Robolectric against the test servers: logging in, a rejected
 * password, registering, and the member centre with its log out. setUp starts the servers, clears
 * the cached member under "isLogined" and opens the chat connection, so each test begins logged
 * out. Tests that need a member create one through Member.loggedIn, which registers and logs in
 * over direct server calls and caches the result. Fields are filled through type, buttons are
 * pressed with performClick, and Member.waitFor runs the main looper until the server's answer
 * shows up as a finished activity, a toast or a cache entry.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.chatsystem.ChatSystemFragmentActivity;
import com.ralnevio.shopapp.net.NettyClient;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.utils.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity: log in, register, the member centre and log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestServers.start();
		// Each test starts with no cached member, so LoginActivity opens on its login form unless
		// a test caches one first.
		DataCache.getInstance().put("isLogined", null);
		// The chat connection, as ECMainContainerActivity opens it at start-up.
		NettyClient.thread(ECMainContainerActivity.getcThread(), true);
	}

	/** MoreActivity's login and register buttons pass toMemberCenter false, register also toRegist. */
	private static LoginActivity start(boolean toRegist) {
		// toMemberCenter is always false here; whether the member centre or the login form shows
		// depends only on the cached "isLogined" entry at start.
		Intent intent = new Intent().putExtra("toMemberCenter", false);
		if (toRegist) {
			intent.putExtra("toRegist", true);
		}
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are in place when this returns.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void type(LoginActivity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		// The field is given focus before its text is set, as typing on a device would leave it.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	@Test
	public void logInKeepsTheMemberJoinsTheChatAndOpensIt() {
		LoginResult member = Member.loggedIn();
		// Member.loggedIn caches its result; clearing it again leaves a registered member on the
		// server while the screen opens on the login form.
		DataCache.getInstance().put("isLogined", null);
		final LoginActivity activity = start(false);
		type(activity, R.id.loginname_l, member.userName);
		type(activity, R.id.password_l, Member.PASSWORD);
		activity.findViewById(R.id.login).performClick();
		// A successful login finishes the activity, so that is the sign that the server has
		// answered.
		Member.waitFor("login", () -> activity.isFinishing());

		assertEquals(member.id, ((LoginResult) DataCache.getInstance().get("isLogined")).id);
		SharedPreferences prefs = activity.getSharedPreferences("login_data", Context.MODE_PRIVATE);
		assertEquals(member.userName, prefs.getString("userName", null));
		// The stored password is the MD5 hash of the typed one, not the plain text.
		assertEquals(MD5.md5(Member.PASSWORD), prefs.getString("userPassWord", null));
		assertEquals(ChatSystemFragmentActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The chat join arrives after the activity has finished, so it gets a wait of its own.
		Member.waitFor("chat join", () -> DataCache.getInstance().get("protubufJoin") != null);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginResult member = Member.loggedIn();
		DataCache.getInstance().put("isLogined", null);
		final LoginActivity activity = start(false);
		type(activity, R.id.loginname_l, member.userName);
		type(activity, R.id.password_l, "wrong1");
		activity.findViewById(R.id.login).performClick();
		Member.waitFor("reply", () -> ShadowToast.getLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A rejected login leaves no member cached.
		assertNull(DataCache.getInstance().get("isLogined"));
	}

	@Test
	public void registerThenBackToTheLoginForm() {
		final LoginActivity activity = start(true);
		type(activity, R.id.loginname, Member.newName());
		type(activity, R.id.password, "abc123");
		type(activity, R.id.confirmpassword, "abc123");
		// with the shop server out of reach the member is told so and the form stays
		Constants.SHOP_URL = "http://127.0.0.1:1/shop";
		activity.findViewById(R.id.finished).performClick();
		Member.waitFor("error", () -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.connection_timeout), ShadowToast.getTextOfLatestToast());
		// The progress dialog is dismissed on failure and the form stays, so the same button can
		// be pressed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Called again, as in setUp, before the retry; the second click expects a successful
		// register, which relies on this call.
		TestServers.start();
		activity.findViewById(R.id.finished).performClick();
		// After registering, the screen switches back to the login form, whose user-name field
		// only exists there.
		Member.waitFor("register", () -> activity.findViewById(R.id.loginname_l) != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberCentreLinksAndLogOut() {
		// Here the cached member is kept, so the screen opens on the member centre rather than the
		// login form.
		Member.loggedIn();
		Member.joinChat();
		LoginActivity activity = start(false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_after).getVisibility());
		activity.findViewById(R.id.member_shop).performClick();
		Intent refer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReferActivity.class.getName(), refer.getComponent().getClassName());
		// The member-shop link opens ReferActivity with collector 3, where MoreActivity's
		// collection link passes 1.
		assertEquals(3, refer.getIntExtra("intent.collector", -1));

		activity.findViewById(R.id.member_logout_btn).performClick();
		// Logging out drops both the cached member and the chat join.
		assertNull(DataCache.getInstance().get("isLogined"));
		assertNull(DataCache.getInstance().get("protubufJoin"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_pre).getVisibility());
		// An empty string rather than the null default shows the saved user name is overwritten,
		// not removed.
		assertEquals("", activity.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userName", null));
	}
}
