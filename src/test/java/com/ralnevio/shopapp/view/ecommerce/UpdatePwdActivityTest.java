/*
 * Robolectric tests of UpdatePwdActivity against the test servers, with a member already logged
 * in. submit fills the old, new and confirmation fields, presses submit and returns the toast that
 * follows, so each check reads the screen's answer as text. One test changes the password and
 * confirms the app logs out, opens LoginActivity and accepts the new password on a direct login.
 * The other covers a refusal from the server and three local checks.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.LoginAction;
import com.ralnevio.shopapp.protocol.base.SoapAction.ACTION_TYPE;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** UpdatePwdActivity: change the password (changepassword), then log in again. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {
	private LoginResult member;
	private UpdatePwdActivity activity;

	@Before
	public void setUp() {
		TestServers.start();
		member = Member.loggedIn();
		// MoreActivity's ll_my_catagory_updatapwd starts the screen without extras.
		activity = Robolectric.buildActivity(UpdatePwdActivity.class, new Intent()).setup().get();
	}

	private String submit(String old, String pwd, String confirm) {
		// The toast is reset first, so the wait ends on this submit's toast and not on one from an
		// earlier call.
		ShadowToast.reset();
		((TextView) activity.findViewById(R.id.old_pwd)).setText(old);
		((TextView) activity.findViewById(R.id.et_pwd)).setText(pwd);
		((TextView) activity.findViewById(R.id.confirm_pwd)).setText(confirm);
		activity.findViewById(R.id.btn_submit).performClick();
		Member.waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changedPasswordLogsOutAndTheNewOneLogsIn() {
		// Joining chat before the change means the null checks below cover entries that a
		// logged-in, joined member had.
		Member.joinChat();
		assertEquals("密码修改成功,请重新登录", submit(Member.PASSWORD, "newpass1", "newpass1"));
		assertNull(DataCache.getInstance().get("isLogined"));
		assertNull(DataCache.getInstance().get("protubufJoin"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Logs in directly with the new password through chklogin and compares the reply's info
		// field.
		LoginAction login = new LoginAction(ACTION_TYPE.ACTION_COMMON, "chklogin");
		login.setUserName(member.userName);
		login.setPassword("newpass1");
		assertEquals("500", Calls.call(login).info);
	}

	@Test
	public void serverCodeOrLocalCheckRefusesTheChange() {
		// Each refusal leaves the screen open. The cases are a wrong old password, a confirmation
		// that differs, a new password that fails the format check, and a new password equal to
		// the old one.
		assertEquals("原密码不正确", submit("wrong1", "newpass1", "newpass1"));
		assertEquals("俩次密码输入不一致", submit(Member.PASSWORD, "newpass1", "newpass2"));
		assertEquals("请检查密码是否符合规格", submit(Member.PASSWORD, "abc", "abc"));
		assertEquals("新密码不能与原密码一致", submit(Member.PASSWORD, Member.PASSWORD, Member.PASSWORD));
		assertFalse(activity.isFinishing());
	}
}
