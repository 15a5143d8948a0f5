package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MyCreditsActivity and bangzhuka: the member's credits and VIP card pages in their WebView. */
@RunWith(RobolectricTestRunner.class)
public class MemberWebPagesTest {

	@Test
	public void creditsPageOfTheMember() {
		// MoreActivity's my_credits passes the member id as "userid"; config.xml gives theme 5 and industry 1.
		Intent intent = new Intent().putExtra("userid", 7);
		MyCreditsActivity activity = Robolectric.buildActivity(MyCreditsActivity.class, intent).setup().get();
		assertEquals("我的积分", ((TextView) activity.findViewById(R.id.ec_title)).getText().toString());
		WebView page = (WebView) activity.findViewById(R.id.wv_credits);
		assertEquals("https://www.shop-site.example/wweb35/score.php?accid=1&fromApp=1&userid=7",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void vipCardPageOfTheMember() {
		// MoreActivity's my_card passes the member id as "userid".
		Intent intent = new Intent().putExtra("userid", 7);
		bangzhuka activity = Robolectric.buildActivity(bangzhuka.class, intent).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.wv_bangzhuka);
		assertEquals("https://www.shop-portal.example/wweb35/vipcard.php?accid=35&fromApp=1&userid=7",
				shadowOf(page).getLastLoadedUrl());
	}
}
