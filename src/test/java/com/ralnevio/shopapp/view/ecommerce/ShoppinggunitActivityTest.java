/*
 * Robolectric tests of ShoppinggunitActivity's merchant application form. setUp starts the test
 * servers and fills every field with a valid application, so each test changes only what it checks
 * before pressing submit. A valid form is sent and closes the screen, an unreachable shop server
 * gives a failure toast, and local checks on the region format and the phone field stop the form
 * from being sent.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ShoppinggunitActivity: the merchant application (shoprequest) and the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class ShoppinggunitActivityTest {
	private ShoppinggunitActivity activity;

	@Before
	public void setUp() {
		TestServers.start();
		// MoreActivity's btn_shoppingunit starts the screen without extras.
		activity = Robolectric.buildActivity(ShoppinggunitActivity.class, new Intent()).setup().get();
		// The region is given as province and city joined by a dash; the last test replaces it
		// with a city alone to trigger the format error.
		type(R.id.recruitmentName, "西湖茶庄");
		type(R.id.recruitmentSport, "茶叶");
		type(R.id.recruitmentRegionText, "浙江省-杭州市");
		type(R.id.recruitmentStreet, "龙井路8号");
		type(R.id.recruitmentPeople, "陈先生");
		type(R.id.recruitmentPhone, "13700000000");
		type(R.id.gunit_message, "想入驻");
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void applicationIsAcceptedAndTheScreenCloses() {
		activity.findViewById(R.id.recruitmentSubmintBtn).performClick();
		Member.waitFor("reply", () -> activity.isFinishing());
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreachableServerSaysTheApplicationFailed() {
		// Pointing the shop address at port 1 on the loopback address makes the request fail to
		// connect; SHOP_URL is a static field assigned here.
		Constants.SHOP_URL = "http://127.0.0.1:1/shop";
		activity.findViewById(R.id.recruitmentSubmintBtn).performClick();
		// The test waits on any toast rather than on finishing, since a failed application keeps
		// the screen open.
		Member.waitFor("reply", () -> ShadowToast.getLatestToast() != null);
		assertEquals("申请失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void incompleteFormOrRegionWithoutProvinceAndCityIsNotSent() {
		type(R.id.recruitmentRegionText, "杭州");
		activity.findViewById(R.id.recruitmentSubmintBtn).performClick();
		// The region check shows its toast at once without a server round trip, and it runs before
		// the phone check.
		assertEquals("地区格式填写错误(例广东省-深圳市)", ShadowToast.getTextOfLatestToast());
		type(R.id.recruitmentRegionText, "浙江省-杭州市");
		type(R.id.recruitmentPhone, "");
		activity.findViewById(R.id.recruitmentSubmintBtn).performClick();
		assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Exactly two toasts, one per refused submit, shows that no request reply added a third.
		assertTrue(ShadowToast.shownToastCount() == 2);
	}
}
