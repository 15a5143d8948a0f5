/*
 * Robolectric tests of the share feed and its posts, run against the chat server through
 * ChatSteps. setUp logs one account in and opens a second connection as another user, who writes
 * posts with SEND_FORUM before the feed is opened. Tests open ShareActivity and wait until its
 * static adapter holds page 0. They then act on rows built directly with adapter.getView and check
 * results in the forumBBSLists held on the application context. Pictures is a content provider
 * registered so the image picker lists one real file, and the publishing test runs the upload
 * service by hand and reads the new post back as the other user.
 */
package com.ralnevio.shopapp.view.ecommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.chatsystem.ChatSteps;
import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.shareImage.SelectImageActivity;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.view.ecommerce.item.ForumBBSEntity;
import com.ralnevio.shopapp.view.ecommerce.item.ImagePagerActivity;
import com.ralnevio.shopapp.view.ecommerce.item.ShareDetailActivity;
import com.ralnevio.shopapp.view.ecommerce.item.SharePublishActivity;
import com.ralnevio.shopapp.view.ecommerce.item.UploadPicService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The share tab: the feed page by page and refreshed, likes, a post's page with its pictures, replies, and publishing. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Second account's connection, used to write posts and to read the feed from the server as
	 * someone other than the logged-in user.
	 */
	private ChatSteps.OtherUser other;

	@Before
	public void setUp() throws Exception {
		ChatSteps.login("13800000001");
		other = new ChatSteps.OtherUser(2, "李先生");
	}

	/**
	 * Posts as the other user, giving each image URL as both the full and the thumbnail picture.
	 * It then reads the SEND_FORUM reply, so the server has handled the post before the caller
	 * continues.
	 */
	private void post(String text, String... images) throws Exception {
		ProtoPlayer.ForumBBS.Builder forum = ProtoPlayer.ForumBBS.newBuilder().setContent(text);
		for (String image : images) {
			forum.addImageurl(image).addThbImageurl(image);
		}
		other.send(ProtoBasis.eCommand.SEND_FORUM, ProtoPlayer.SendForumBBS.newBuilder()
				.setCmd(other.cmd(ProtoBasis.eCommand.SEND_FORUM)).setForum(forum).build());
		other.read(ProtoBasis.eCommand.SEND_FORUM);
	}

	private ShareActivity openFeed() throws Exception {
		final ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// The adapter is read through a static field of ShareActivity, so the wait checks
		// whichever adapter was assigned last; it ends once page 0 holds at least one post.
		ChatSteps.waitFor("page 0", () -> ShareActivity.adapter.getdata() != null && ShareActivity.adapter.getCount() > 0);
		return share;
	}

	private static List<ForumBBSEntity> feed() {
		// Posts loaded by the screens are read back from this list on the application context
		// rather than through views.
		return WiseSiteApplication.getContext().forumBBSLists;
	}

	@Test
	public void feedPagesRefreshesLikesAndOpensAPost() throws Exception {
		// Eleven posts give page 0 ten items, newest first, so post 10 is at index 0. The more row
		// then loads the remaining post 0, which lands at index 10.
		for (int i = 0; i < 11; i++) {
			post("post " + i);
		}
		ShareActivity share = openFeed();
		assertEquals("post 10", feed().get(0).getContent());
		final ListView list = (ListView) share.findViewById(R.id.info_list);
		// The more row is a footer inside the list, so it is looked up through the list, and the
		// test waits for it to become visible before clicking.
		final View more = list.findViewById(R.id.pull_foot_content);
		ChatSteps.waitFor("more row", () -> more.getVisibility() == View.VISIBLE);
		more.performClick();
		ChatSteps.waitFor("page 1", () -> ShareActivity.adapter.getCount() > 10);
		assertEquals("post 0", feed().get(10).getContent());

		// A twelfth post is added after loading. The pull-down gesture presses near the top, moves
		// to 200 and then 400, and lifts, which reloads page 0: the count drops back to 10 and
		// post 11 comes first.
		post("post 11");
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
		ChatSteps.waitFor("refreshed", () -> ShareActivity.adapter.getCount() == 10 && feed().get(0).getContent().equals("post 11"));

		// Rows are built fresh from the adapter rather than taken from the list, so they use
		// current data; the row is rebuilt after the like to read the new count.
		View row = ShareActivity.adapter.getView(0, null, list);
		row.findViewById(R.id.tv_share_praise).performClick();
		ChatSteps.waitFor("like", () -> feed().get(0).getZhan() == 1);
		assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
		row = ShareActivity.adapter.getView(0, null, list);
		assertEquals("已有1人觉得赞", ((TextView) row.findViewById(R.id.tv_praised_count)).getText().toString());

		// answerShared is set only around the share click and reset in finally, so later tests
		// start with it false even if the wait fails.
		OnekeyShare.answerShared = true;
		try {
			row.findViewById(R.id.tv_share_focus).performClick();
			// String.valueOf turns a missing toast's null text into the word null, so the wait
			// keeps polling instead of failing before any toast appears.
			ChatSteps.waitFor("share credits", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("领取了"));
		} finally {
			OnekeyShare.answerShared = false;
		}

		row.performClick();
		Intent open = shadowOf(share).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("post 11", ((ForumBBSEntity) open.getSerializableExtra("share")).getContent());
		// The detail intent carries the post itself and its feed index, 0 for the newest.
		assertEquals(0, open.getIntExtra("position", -1));
	}

	@Test
	public void aPostCountsItsViewTakesALikeAndAReplyAndShowsItsPictures() throws Exception {
		String a = "http://www.shop-site.example/pictures/g1.png", b = "http://www.shop-site.example/pictures/g2.png";
		post("pictures", a, b);
		ShareActivity share = openFeed();
		ListView list = (ListView) share.findViewById(R.id.info_list);
		// The click only records a started intent; Robolectric does not launch it, so the detail
		// screen is built from that intent by hand.
		ShareActivity.adapter.getView(0, null, list).performClick();
		final ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class,
				shadowOf(share).getNextStartedActivity()).setup().get();

		detail.findViewById(R.id.tv_share_praise).performClick();
		final TextView praised = (TextView) detail.findViewById(R.id.tv_praised_count);
		ChatSteps.waitFor("like", () -> praised.getText().toString().equals("已有1人觉得赞"));
		// Opening the detail counted one view and the like added one praise, both on the first
		// feed entry.
		assertEquals(1, feed().get(0).getScan());
		assertEquals(1, feed().get(0).getZhan());

		EditText comment = (EditText) detail.findViewById(R.id.et_comment);
		shadowOf(detail).setCurrentFocus(comment);
		comment.setText("好看");
		detail.findViewById(R.id.btn_publish_submit).performClick();
		final ListView replies = (ListView) detail.findViewById(R.id.reply_listview);
		ChatSteps.waitFor("reply", () -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		assertEquals("好看", feed().get(0).getReplyList().get(0).getContent());
		// The reply is credited to the name in the logged-in account's join answer, kept in
		// DataCache under protubufJoin.
		assertEquals(((ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin")).getName(),
				feed().get(0).getReplyList().get(0).getFrom());

		GridView pictures = (GridView) detail.findViewById(R.id.share_images);
		// Clicking the second of the two pictures opens the pager at index 1, shown as 2/2.
		pictures.getAdapter().getView(1, null, pictures).performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, big).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager_image)).getCurrentItem());
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.tv_image_indicator)).getText().toString());
	}

	@Test
	public void aSecondLikeAfterAReloadIsRefused() throws Exception {
		post("liked once");
		ShareActivity share = openFeed();
		ListView list = (ListView) share.findViewById(R.id.info_list);
		ShareActivity.adapter.getView(0, null, list).findViewById(R.id.tv_share_praise).performClick();
		ChatSteps.waitFor("like", () -> feed().get(0).getZhan() == 1);

		// A new ShareActivity reloads page 0, so the second like is tried on freshly loaded data.
		// The toast is reset first so only messages from this click count.
		share = openFeed();
		list = (ListView) share.findViewById(R.id.info_list);
		ShadowToast.reset();
		ShareActivity.adapter.getView(0, null, list).findViewById(R.id.tv_share_praise).performClick();
		ChatSteps.waitFor("refused", () -> ShadowToast.showedToast("您已经赞过了"));
		assertEquals("liked once", feed().get(0).getContent());
		assertEquals(1, feed().get(0).getZhan());
		// The refusal leaves the count at 1 and shows no success toast.
		assertTrue(!ShadowToast.showedToast("点赞成功！"));
	}

	@Test
	public void aShareWhileLoggedOutClaimsNoCredits() throws Exception {
		post("shared");
		ShareActivity share = openFeed();
		View row = ShareActivity.adapter.getView(0, null, (ListView) share.findViewById(R.id.info_list));
		row.performClick();
		ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class,
				shadowOf(share).getNextStartedActivity()).setup().get();
		// Both login entries are cleared after the detail screen has opened, so the account counts
		// as logged out only for the share clicks.
		DataCache.getInstance().put("isLogined", null);
		DataCache.getInstance().put("protubufJoin", null);
		ShadowToast.reset();
		OnekeyShare.answerShared = true;
		try {
			// Both the feed row's and the detail screen's share buttons are pressed, and neither
			// may show any toast.
			row.findViewById(R.id.tv_share_focus).performClick();
			detail.findViewById(R.id.tv_share_focus).performClick();
		} finally {
			OnekeyShare.answerShared = false;
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** The phone's picture library: one picture. */
	public static class Pictures extends ContentProvider {
		/**
		 * Path of the single picture every query returns; it must be set before the provider is
		 * queried.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection as its columns and gets one value per row,
			// so a projection with any count other than one column makes addRow throw.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * The remaining operations do nothing, because the picker only reads from this provider.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPostWithAPictureIsUploadedAndPublished() throws Exception {
		// A real 4 by 4 PNG is written so the publish screen has a file to decode; the thumbnail
		// width of 4 checked later shows it was read.
		File picture = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Pictures.path = picture.getPath();
		// Registers Pictures under the media authority used by MediaStore URIs, so the picker's
		// queries reach it.
		Robolectric.setupContentProvider(Pictures.class, "media");

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		share.findViewById(R.id.ec_title_right).performClick();
		final SharePublishActivity publish = Robolectric.buildActivity(SharePublishActivity.class,
				shadowOf(share).getNextStartedActivity()).setup().get();
		publish.findViewById(R.id.rl_add_pic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		// Adding a picture starts the picker for a result with request code 101.
		assertEquals(101, pick.requestCode);
		ActivityController<SelectImageActivity> select = Robolectric.buildActivity(SelectImageActivity.class, pick.intent).setup();
		GridView grid = (GridView) select.get().findViewById(R.id.gv_select_image);
		// A null view is enough, because only the grid's item-click listener is needed to select
		// the first picture.
		grid.performItemClick(null, 0, 0);
		select.get().findViewById(R.id.ec_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select.get()).getResultCode());
		// The picker's result is delivered by hand to the publish screen, whose add-picture label
		// then changes to the continue-adding text.
		shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select.get()).getResultIntent());
		assertEquals("继续添加...", ((TextView) publish.findViewById(R.id.tv_add_pic)).getText().toString());
		GridView chosen = (GridView) publish.findViewById(R.id.share_images);
		ImageView thumb = (ImageView) chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.icon_image);
		assertEquals(4, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		EditText text = (EditText) publish.findViewById(R.id.et_publish_text);
		shadowOf(publish).setCurrentFocus(text);
		text.setText("新到的裙子");
		// Earlier started services are cleared, so getNextStartedService returns the upload
		// started by this publish click.
		shadowOf(publish).clearStartedServices();
		publish.findViewById(R.id.ec_title_right).performClick();
		Intent upload = shadowOf(publish).getNextStartedService();
		// Robolectric does not run started services, so UploadPicService is built from that intent
		// and given one start command.
		Robolectric.buildService(UploadPicService.class, upload).create().startCommand(0, 1);
		ChatSteps.waitFor("published", () -> publish.isFinishing());
		ChatSteps.waitFor("credits", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("领取了"));

		// The other user fetches page 0 from the server directly. Its newest post must be the one
		// just published, with one uploaded picture at an http URL.
		other.send(ProtoBasis.eCommand.GET_FORUM, ProtoPlayer.getForumBBS.newBuilder()
				.setCmd(other.cmd(ProtoBasis.eCommand.GET_FORUM)).setPage(0).build());
		ProtoPlayer.ForumBBS newest = ProtoPlayer.getForumBBS.parseFrom(other.read(ProtoBasis.eCommand.GET_FORUM)).getList(0);
		assertEquals("新到的裙子", newest.getContent());
		assertEquals(1, newest.getImageurlCount());
		assertTrue(newest.getImageurl(0).startsWith("http://"));
	}
}
