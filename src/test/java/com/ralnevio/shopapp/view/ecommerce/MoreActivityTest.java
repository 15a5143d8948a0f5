/*
 * Drives MoreActivity, the "more" tab, under Robolectric against the test servers. setUp starts
 * the servers and clears the cached member, and start builds the screen with an empty intent as
 * the tab does. The helpers clicked and row press a button or a list row and return the next
 * activity the screen asked to start, so each test reads where a tap leads from that intent. Tests
 * that need a member call Member.loggedIn, before or after start, and the links are checked on
 * both sides of that change.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** MoreActivity, the "more" tab: menu rows, sign-in, version check, member links and log out. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	/**
	 * Set by start; clicked and row read it, so start must come first in each test.
	 */
	private MoreActivity activity;

	@Before
	public void setUp() {
		TestServers.start();
		DataCache.getInstance().put("isLogined", null);
	}

	/** ECMainContainerActivity's more tab starts the screen without extras. */
	private MoreActivity start() {
		// The screen is rebuilt per test, with all the state it reads coming from the servers and
		// the cache setUp reset.
		activity = Robolectric.buildActivity(MoreActivity.class, new Intent()).setup().get();
		return activity;
	}

	private Intent clicked(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent row(int position) {
		ListView list = (ListView) activity.findViewById(R.id.lv_more);
		// A fresh row view from the adapter is passed, since the list is not laid out; position
		// doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void basicSettingsBindingGoesThroughShareSdkAndStaysUnbound() {
		start();
		// Row 3 (basic settings) is followed into the authorisation page, built from the intent
		// the row started.
		AuthPageActivity page = Robolectric.buildActivity(AuthPageActivity.class, row(3)).setup().get();
		// Each pair is a platform's checkbox and the label showing its bound user name.
		for (int[] ids : new int[][] { { R.id.qq_weibo_check, R.id.qq_weibo_user_name }, { R.id.sina_weibo_check, R.id.sina_weibo_user_name } }) {
			CheckBox box = (CheckBox) page.findViewById(ids[0]);
			box.performClick();
			// The platform's answer is posted to the main looper; idling lets it run before the
			// checks.
			ShadowLooper.idleMainLooper();
			assertTrue(!box.isChecked());
			assertEquals("未绑定", ((TextView) page.findViewById(ids[1])).getText().toString());
		}
	}

	@Test
	public void menuRowsAndLinksThatNeedALogin() {
		start();
		assertEquals(NotificationActivity.class.getName(), target(row(0)));
		assertEquals(AboutActivity.class.getName(), target(row(1)));
		assertEquals(FeedBackActivity.class.getName(), target(row(2)));
		Intent settings = row(3);
		assertEquals(AuthPageActivity.class.getName(), target(settings));
		AuthPageActivity page = Robolectric.buildActivity(AuthPageActivity.class, settings).setup().get();
		assertEquals("基本设置", ((TextView) page.findViewById(R.id.ec_title)).getText().toString());
		// Logged out, the credits link leads to LoginActivity, and the register button asks it to
		// open on the register form.
		assertEquals(LoginActivity.class.getName(), target(clicked(R.id.my_credits)));
		assertTrue(clicked(R.id.ec_me_regist).getBooleanExtra("toRegist", false));

		// The screen was built logged out; the links below change anyway, so each click reads the
		// cached member when pressed.
		LoginResult member = Member.loggedIn();
		Intent credits = clicked(R.id.my_credits);
		assertEquals(MyCreditsActivity.class.getName(), target(credits));
		// The credits page gets the member's id, which MemberWebPagesTest puts into the page URL.
		assertEquals(member.id, credits.getIntExtra("userid", 0));
		assertEquals(UpdatePwdActivity.class.getName(), target(clicked(R.id.ll_my_catagory_updatapwd)));
		assertEquals(ShoppinggunitActivity.class.getName(), target(clicked(R.id.btn_shoppingunit)));
		assertEquals(1, clicked(R.id.ll_my_catagory_collection).getIntExtra("intent.collector", -1));
	}

	@Test
	public void signInOncePerDay() {
		// The member is cached before start, so the register button acts as the daily sign-in.
		Member.loggedIn();
		start();
		activity.findViewById(R.id.ec_me_regist).performClick();
		Member.waitFor("sign", () -> ShadowToast.getLatestToast() != null);
		assertEquals("领取了5积分", ShadowToast.getTextOfLatestToast());
		// The old toast is cleared so the second wait only ends on the server's answer to the
		// second sign-in.
		ShadowToast.reset();
		activity.findViewById(R.id.ec_me_regist).performClick();
		Member.waitFor("sign again", () -> ShadowToast.getLatestToast() != null);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckOffersTheNewerVersion() {
		start();
		// Row 4 is the version check.
		row(4);
		// ProgressDialog is also an AlertDialog, so the wait skips the progress dialog shown while
		// the check runs and stops at the answer.
		Member.waitFor("version", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到最新版本 v2.0", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download intent is started from the dialog's click handler, which runs once the
		// looper is idled.
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.shop-site.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void logOutClearsTheMemberLeavesTheChatAndRebindsTheButtons() {
		Member.loggedIn();
		Member.joinChat();
		start();
		// With a member cached, this button logs out instead of opening the login screen.
		activity.findViewById(R.id.ec_me_login).performClick();
		Member.waitFor("broadcast", () -> true);
		assertNull(DataCache.getInstance().get("isLogined"));
		assertNull(DataCache.getInstance().get("protubufJoin"));
		assertEquals("", activity.getSharedPreferences("login_data", 0).getString("userName", null));
		// After log out the same button is rebound to open LoginActivity.
		assertEquals(LoginActivity.class.getName(), target(clicked(R.id.ec_me_login)));
	}
}
