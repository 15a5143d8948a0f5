/*
 * Runs the topic screens against TestServers and checks the whole path from the topic list to the
 * catalog jump. First, the home data from a HomeAction "gettype" call is stored on the
 * application. TopicActivity then shows two gallery entries, and clicking the first one starts an
 * Intent, which is used to build TopicDetailActivity. The test runs the main looper until the
 * detail ViewFlow has pages, then checks the page numbering and the view-more page. Clicking
 * view-more must send a main_catalog broadcast and then topic_detail_finish, after which the
 * detail activity is finishing.
 */
package com.ralnevio.shopapp.view.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.HomeAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.widget.TopicThemeGallery;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.taptwo.android.widget.ViewFlow;

/** The topics from the home data, a topic's pages through GetSpecialTopic, and "view more". */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@Test
	public void aTopicShowsItsPagesAndViewMoreJumpsToItsSection() throws Exception {
		TestServers.start();
		// The home result is stored before the activity is built, because the gallery count
		// checked below comes from this home data.
		WiseSiteApplication.getContext().setHomeResult(Calls.call(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype")));
		TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
		TopicThemeGallery gallery = (TopicThemeGallery) topics.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		Intent open = shadowOf(topics).getNextStartedActivity();

		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
		assertEquals("春季上新", ((TextView) detail.findViewById(R.id.ec_title)).getText().toString());
		ViewFlow flow = (ViewFlow) detail.findViewById(R.id.viewflow);
		// Polls for at most 500 rounds of 20 ms, about 10 seconds, running queued main-thread work
		// each round until the adapter has pages. If the adapter never fills, the count check
		// below fails instead of the test hanging.
		for (int i = 0; i < 500 && (flow.getAdapter() == null || flow.getAdapter().getCount() == 0); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// There are three pages: the two numbered pages checked next and a third page that carries
		// the view-more button.
		assertEquals(3, flow.getAdapter().getCount());
		assertEquals("1/2", ((Button) flow.getAdapter().getView(0, null, flow).findViewById(R.id.number_button)).getText().toString());
		assertEquals("2/2", ((Button) flow.getAdapter().getView(1, null, flow).findViewById(R.id.number_button)).getText().toString());

		flow.getAdapter().getView(2, null, flow).findViewById(R.id.view_more_btn).performClick();
		List<Intent> sent = shadowOf(WiseSiteApplication.getContext()).getBroadcastIntents();
		// The jump broadcast is second to last because the finish broadcast is sent right after
		// it.
		Intent jump = sent.get(sent.size() - 2);
		assertEquals("main_catalog", jump.getAction());
		assertEquals(Arrays.asList(10, 11), jump.getIntegerArrayListExtra("levels"));
		assertEquals(1, jump.getIntExtra("detailId", 0));
		assertEquals("topic_detail_finish", sent.get(sent.size() - 1).getAction());
		// Runs the queued main-thread work before the finishing check.
		ShadowLooper.idleMainLooper();
		assertTrue(detail.isFinishing());
	}
}
