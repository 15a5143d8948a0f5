/*
 * Tests that AboutActivity fills the company name and introduction from the home data kept in
 * WiseSiteApplication. The test loads that data through a real gettype call first, because the
 * activity reads it at setup. Clicks on the phone, e-mail and website rows then start a dial
 * intent, a chooser that wraps a send intent, and WebViewActivity with the URL and company name as
 * extras.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.HomeAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AboutActivity: the company profile of the home data; dial, e-mail and the website. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void profileFromTheHomeDataAndItsContacts() {
		// The servers must be up before gettype, and the home result must be stored before the
		// activity is built.
		TestServers.start();
		// the home data as the splash screen (MainIndexActivity) keeps it
		WiseSiteApplication.getContext().setHomeResult(
				Calls.call(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype")));
		// MoreActivity's second row starts the screen without extras.
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
		assertEquals("光街商城", ((TextView) activity.findViewById(R.id.company_name_text)).getText().toString());
		assertEquals("本地商家与好货的商城",
				((TextView) activity.findViewById(R.id.company_introduction)).getText().toString());

		activity.findViewById(R.id.company_phone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent's data is the about phone from the home data, with a tel: prefix.
		assertEquals("tel:0571-88000000", dial.getDataString());

		activity.findViewById(R.id.company_email).performClick();
		// The e-mail row starts a chooser, so the send intent is read from its EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("service@shop-site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		activity.findViewById(R.id.company_website).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.shop-site.example", web.getStringExtra("url"));
		// The web screen's title extra is the company name.
		assertEquals("光街商城", web.getStringExtra("title"));
	}
}
