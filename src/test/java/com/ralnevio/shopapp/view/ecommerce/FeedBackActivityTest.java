/*
 * Robolectric tests of the feedback screen, run against the servers that TestServers starts. setUp
 * clears the login flag in DataCache, builds the activity with an empty intent and gives the
 * content box the focus. One test checks that blank text is refused and that a guest who has typed
 * text is sent to log in with the text kept. The other logs a member in, sends a unique text, and
 * reads it back from the server's comment list.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** FeedBackActivity: send feedback as a member; empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
	private FeedBackActivity activity;
	private TextView content;

	@Before
	public void setUp() {
		TestServers.start();
		// Putting null under "isLogined" makes each test begin as a guest.
		DataCache.getInstance().put("isLogined", null);
		// MoreActivity's third row starts the screen without extras.
		activity = Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get();
		content = (TextView) activity.findViewById(R.id.content);
		// The content box holds the focus, as it would once a user has typed into it.
		shadowOf(activity).setCurrentFocus(content);
	}

	@Test
	public void emptyTextIsRefusedAndAGuestIsSentToLogIn() {
		// Three spaces count as empty: the send only shows the refusal toast and starts nothing.
		content.setText("   ");
		activity.findViewById(R.id.title_send).performClick();
		assertEquals(activity.getString(R.string.comment_content_null_msg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		content.setText("很好用");
		// With three characters typed the length label reads 137.
		assertEquals("137", ((TextView) activity.findViewById(R.id.length)).getText().toString());
		activity.findViewById(R.id.title_send).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Sending a guest to log in leaves the typed text in the box.
		assertEquals("很好用", content.getText().toString());
	}

	@Test
	public void memberFeedbackReachesTheServer() {
		Member.loggedIn();
		// The nanoTime suffix makes the text unique, so the search of the server's comments below
		// cannot match an entry from an earlier run.
		final String text = "night mode please " + System.nanoTime();
		content.setText(text);
		activity.findViewById(R.id.title_send).performClick();
		// The box is cleared on sending, before any reply arrives.
		assertEquals("", content.getText().toString());
		Member.waitFor("reply", () -> ShadowToast.getLatestToast() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// feedback is a comment of type 4 on subject 0
		SoapAction<String> feedback = new SoapAction<String>(SoapAction.ACTION_TYPE.ACTION_COMMON, "getcomments") {
			@Override
			protected String parseJson(String json) {
				return json;
			}
		};
		feedback.addJsonParam("type", 4);
		feedback.addJsonParam("SubjectId", 0);
		assertTrue(Calls.call(feedback).contains(text));
	}
}
