/*
 * Drives the comment screen end to end. post fills the replacement shop server with comments on
 * one subject, and open starts ECDetailCommentActivity on that subject and keeps its list and
 * unwrapped CommentAdapter. Each test then polls adapter counts and the head and foot progress
 * views through Screens.waitFor. Every test uses its own subject number, because the server runs
 * once per JVM and keeps what earlier tests posted.
 */
package com.ralnevio.shopapp.adapter;

import com.ralnevio.shopapp.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CommentUpload;
import com.ralnevio.shopapp.utils.CommentUtils;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.view.ecommerce.ECDetailCommentActivity;
import com.ralnevio.shopapp.widget.PullRefenceList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The rules the paged lists rest on, through the comment screen's CommentAdapter and
 * PullRefenceList against the replacement shop server (10 comments a page): first page, pull to
 * refresh, next page from the footer, the footer gone at the end, and a failed page kept for
 * another tap.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

	/**
	 * Set by open, and read by every helper below, so open must run first.
	 */
	private PullRefenceList list;
	private CommentAdapter adapter;

	@Before
	public void setUp() {
		// Starts the servers, or re-points Constants.SHOP_URL at the running one, which also
		// undoes the dead URL the failure test sets.
		TestServers.start();
	}

	private static void waitFor(Callable<Boolean> done) {
		Screens.waitFor("the comment list", done);
	}

	/** Posts the news comments one by one, as a member would, so the newest is the last. */
	private void post(int subject, String... contents) throws Exception {
		for (String content : contents) {
			final boolean[] done = { false };
			// Each upload is awaited before the next starts, which fixes the order the server
			// stores them in. done turns true only on flag 1, and onError does nothing, so a
			// failed post times out the wait rather than passing.
			CommentUtils.getInstance().uploadComment(new CommentUtils.CommentUploadData(subject, 1, "13800000001", content), 3,
					new SoapAction.ActionListener<CommentUpload>() {
						@Override
						public void onSucceed(CommentUpload result) {
							done[0] = result.flag == 1;
						}

						@Override
						public void onError(int resultCode) {
						}
					}, RuntimeEnvironment.getApplication());
			waitFor(() -> done[0]);
		}
	}

	private static String[] comments(int from, int to) {
		// Inclusive on both ends: comments(1, 12) gives c1 through c12, twelve strings.
		String[] all = new String[to - from + 1];
		for (int i = from; i <= to; i++) {
			all[i - from] = "c" + i;
		}
		return all;
	}

	/** Opens the comments of a news item, as its detail screen does. */
	private void open(int subject) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECDetailCommentActivity.class);
		intent.putExtra("info.entry", subject);
		intent.putExtra("info.type", 3);
		// setup runs create, start and resume, and the first page request goes out during these.
		list = (PullRefenceList) Robolectric.buildActivity(ECDetailCommentActivity.class, intent).setup().get()
				.findViewById(R.id.comment_list);
		// The list's pull header and footer make it wrap the adapter in a HeaderViewListAdapter,
		// so the CommentAdapter has to be taken out of it.
		adapter = (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String row(int position) {
		// Builds a fresh row from the adapter, so the position need not be on screen.
		View row = adapter.getView(position, null, list);
		return ((TextView) row.findViewById(R.id.comment_content)).getText().toString();
	}

	private boolean headLoading() {
		return list.findViewById(R.id.pull_head_progress).getVisibility() == View.VISIBLE;
	}

	private View foot() {
		return list.findViewById(R.id.pull_foot_content);
	}

	private boolean footLoading() {
		return list.findViewById(R.id.pull_foot_progress).getVisibility() == View.VISIBLE;
	}

	/**
	 * Sends a down at y 10, two moves and an up at toY, all at x 50; the middle move gives the
	 * list an intermediate step, e.g. drag(400) passes through y 205.
	 */
	private void drag(float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (10 + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void pagesComeFromTheFooterUntilAnEmptyPageRemovesIt() throws Exception {
		// Twelve comments shown newest first, ten to a page: row 0 is c12 and row 9 is c3, which
		// leaves c2 and c1 for page two.
		post(701, comments(1, 12));
		open(701);
		waitFor(() -> adapter.getCount() == 10 && !headLoading());
		assertEquals("c12", row(0));
		assertEquals("c3", row(9));
		assertEquals("a page with rows offers the next one", View.VISIBLE, foot().getVisibility());

		foot().performClick();
		assertTrue("the next page shows its loading in the footer", footLoading());
		assertTrue(!headLoading());
		// The second page appends c2 and c1, bringing the count to 12.
		waitFor(() -> adapter.getCount() == 12 && !footLoading());
		assertEquals("c12", row(0));
		assertEquals("c1", row(11));
		assertEquals(View.VISIBLE, foot().getVisibility());

		foot().performClick();
		// The third page comes back empty, and that hides the footer.
		waitFor(() -> foot().getVisibility() == View.GONE);
		assertEquals("the end of the list keeps every row", 12, adapter.getCount());
	}

	@Test
	public void aPullPastTheHeaderReloadsTheFirstPageAndAShortOneDoesNot() throws Exception {
		post(702, comments(1, 3));
		open(702);
		waitFor(() -> adapter.getCount() == 3 && !headLoading());
		// Posted after the first page loaded, so only a refresh can bring it in.
		post(702, "new");

		// A 30-pixel drag, from y 10 to 40, is expected to spring back without refreshing.
		drag(40);
		// Runs whatever the release posted before asserting.
		ShadowLooper.idleMainLooper();
		assertTrue("a short pull springs back", !headLoading());
		assertEquals(3, adapter.getCount());

		drag(400);
		assertTrue("a pull past the header refreshes", headLoading());
		assertEquals("the old rows go at once", 0, adapter.getCount());
		// Three old rows plus the new one; newest first puts "new" at row 0 and c1 at row 3.
		waitFor(() -> adapter.getCount() == 4 && !headLoading());
		assertEquals("new", row(0));
		assertEquals("c1", row(3));
	}

	@Test
	public void aFailedPageKeepsTheRowsAndTheFooterForAnotherTap() throws Exception {
		// Eleven comments: page one holds c11 to c2, and page two only c1.
		post(703, comments(1, 11));
		open(703);
		waitFor(() -> adapter.getCount() == 10 && !headLoading());

		// Points the shop URL at port 1 so that the next page request fails.
		Constants.SHOP_URL = "http://127.0.0.1:1/shop";
		foot().performClick();
		assertTrue(footLoading());
		waitFor(() -> !footLoading());
		assertEquals(10, adapter.getCount());
		assertEquals(View.VISIBLE, foot().getVisibility());

		// Restores SHOP_URL from the port kept in system properties.
		TestServers.start();
		foot().performClick();
		waitFor(() -> adapter.getCount() == 11 && !footLoading());
		assertEquals("the tap after a failure asks for the same page", "c1", row(10));
	}
}
