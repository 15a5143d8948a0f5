/*
 * Drives NotificationActivity against the test servers: the message list it loads, and what a tap
 * on a row does. The first message has no link, so its row shows no arrow and a tap opens nothing.
 * The second one opens its link in a view intent and reports the tap to the server; clicks reads
 * the message list through a direct msg_getmsg call so the test can wait until that count has gone
 * up by one.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.base.SoapAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** NotificationActivity: the notification messages, and a tap on one with a link. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

	@Before
	public void setUp() {
		TestServers.start();
	}

	@Test
	public void listsTheMessagesAndATapReportsTheClickAndOpensTheLink() throws Exception {
		// MoreActivity's first row starts the screen without extras.
		NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
				new Intent()).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// The list loads in the background; the wait ends once both messages are in the adapter.
		Member.waitFor("messages", () -> list.getAdapter().getCount() == 2);

		View plain = list.getAdapter().getView(0, null, list);
		assertEquals("欢迎使用光街商城", ((TextView) plain.findViewById(R.id.title)).getText().toString());
		assertEquals("2026-03-01 08:00", ((TextView) plain.findViewById(R.id.snipping)).getText().toString());
		// The arrow is hidden for a message without a link.
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.right_arrow).getVisibility());
		plain.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Read before the tap, since the server's count already includes taps from other runs.
		int before = clicks(2);
		list.getAdapter().getView(1, null, list).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.shop-site.example/sale.html", opened.getDataString());
		// The report goes out after the link is opened, so it gets its own wait.
		Member.waitFor("click reported", () -> clicks(2) == before + 1);
	}

	/** How often the server has been told of a tap on the message. */
	private static int clicks(int id) throws Exception {
		// The reply is a JSON object whose "msg" array holds every message with its id and tap
		// count.
		JSONArray messages = Calls.call(new SoapAction<JSONArray>(SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_getmsg") {
			@Override
			protected JSONArray parseJson(String json) throws Exception {
				return new JSONObject(json).getJSONArray("msg");
			}
		});
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getInt("id") == id) {
				// optInt gives 0 where a message has no "clicks" entry yet.
				return messages.getJSONObject(i).optInt("clicks");
			}
		}
		// -1 stands for a message id the server did not list.
		return -1;
	}
}
