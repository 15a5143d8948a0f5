/*
 * Drives the chat screens against the replacement servers. setUp logs in as 13800000001 and joins
 * the chat server, and the tests address that user as id 1. Each test makes an OtherUser with an
 * id of its own (51 to 55), so one test's friends and messages stay out of another's checks. tab
 * builds ChatSystemFragmentActivity on first use and switches tabs. search and card walk from
 * CheckFriendActivity to FriendInfoActivity through the intents each screen starts. unread reads
 * the stored conversations directly from ChatMsgDb.
 */
package com.ralnevio.shopapp.chatsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;
import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The chat hub (消息 / 通讯录 / 我), chats, finding a user and a user's card. */
@RunWith(RobolectricTestRunner.class)
public class ChatSystemTest {
	/**
	 * Built on first use by tab, or set directly when a test needs the controller to stop and
	 * restart the hub.
	 */
	private ChatSystemFragmentActivity hub;

	@Before
	public void setUp() throws Exception {
		ChatSteps.login("13800000001");
	}

	private View tab(int tabId, int viewId) {
		if (hub == null) {
			hub = Robolectric.buildActivity(ChatSystemFragmentActivity.class).setup().get();
		}
		hub.findViewById(tabId).performClick();
		// Runs the fragment switch at once so the tab's views can be found right after the click.
		hub.getSupportFragmentManager().executePendingTransactions();
		return hub.findViewById(viewId);
	}

	/** The contacts' search (the 通讯录 title's right button), run for one user found. */
	private CheckFriendActivity search(String name) {
		// Needs hub built and on the contacts tab, so tab must be called first.
		hub.findViewById(R.id.btn_base_title_right).performClick();
		CheckFriendActivity check = Robolectric.buildActivity(CheckFriendActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		((EditText) check.findViewById(R.id.et_check_friend)).setText(name);
		check.findViewById(R.id.btn_check_friend).performClick();
		final ListView found = (ListView) check.findViewById(R.id.lv_check_friend);
		// Waits for exactly one result row; a name matching no user or several users times out.
		ChatSteps.waitFor("search", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		return check;
	}

	/** The card of the user found first. */
	private static FriendInfoActivity card(CheckFriendActivity check) {
		((ListView) check.findViewById(R.id.lv_check_friend)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(FriendInfoActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
	}

	private static int unread(long peer) {
		for (ChatMsgEntity chat : ChatMsgDb.getAllChatMsgEntity()) {
			if (chat.getUser_id() == peer) {
				return chat.getRead_count();
			}
		}
		// -1 when no conversation with that peer is stored.
		return -1;
	}

	@Test
	public void aFoundUserIsAskedToBeAFriendJoinsTheContactsAndIsChattedWith() throws Exception {
		ChatSteps.OtherUser other = new ChatSteps.OtherUser(51, "赵小明");
		final ListView contacts = (ListView) tab(R.id.tab_address, R.id.lv_address_list);
		// Lets the contacts list load once before searching.
		ChatSteps.waitFor("contacts", () -> contacts.getAdapter() != null);
		final CheckFriendActivity check = search("赵小明");
		final ListView found = (ListView) check.findViewById(R.id.lv_check_friend);
		FriendInfoActivity card = card(check);
		assertEquals("赵小明", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		Button ask = (Button) card.findViewById(R.id.btn_save);
		// A stranger's card offers 加为好友; the same button reads 聊天 once the two are friends.
		assertEquals("加为好友", ask.getText().toString());
		ask.performClick();
		ChatSteps.waitFor("request sent", () -> "发送成功，等待对方回复...".equals(ShadowToast.getTextOfLatestToast()));

		// User 51 makes the friend link to user 1, which should add 51 as the last contact.
		other.send(ProtoBasis.eCommand.MAKE_FRIEND, ProtoPlayer.MakeFriend.newBuilder()
				.setCmd(other.cmd(ProtoBasis.eCommand.MAKE_FRIEND)).setFrom(51).setTo(1).build());
		ChatSteps.waitFor("new contact", () -> contacts.getAdapter().getCount() > 0 && "赵小明".equals(
				((FriendEntity) contacts.getAdapter().getItem(contacts.getAdapter().getCount() - 1)).getName()));
		// Keeps the current adapter so the wait below can see when the incoming chat makes the
		// list rebuild with a new one.
		final Object shown = contacts.getAdapter();
		other.chat(1, "你好");
		ChatSteps.waitFor("push", () -> contacts.getAdapter() != shown);
		assertEquals("赵小明", ((FriendEntity) contacts.getAdapter().getItem(contacts.getAdapter().getCount() - 1)).getName());

		// Same for the search results: a new adapter means the repeated search has answered.
		final Object before = found.getAdapter();
		check.findViewById(R.id.btn_check_friend).performClick();
		ChatSteps.waitFor("search again", () -> found.getAdapter() != before);
		card = card(check);
		ask = (Button) card.findViewById(R.id.btn_save);
		assertEquals("聊天", ask.getText().toString());
		ask.performClick();
		// The chat opened from the card carries the friend's id as fromID.
		assertEquals(51L, shadowOf(card).getNextStartedActivity().getLongExtra("fromID", -1));
	}

	@Test
	public void aConversationShowsItsUnreadCountAndItsChatSendsAndReceives() throws Exception {
		ChatSteps.OtherUser other = new ChatSteps.OtherUser(52, "孙小美");
		// Sent before any hub exists, so the message is stored while no chat screen is showing.
		other.chat(1, "你好");
		// The app broadcasts an incoming chat under this action, so seeing it means the message
		// was handled.
		ChatSteps.waitFor("message pushed", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> "com.push_chat_content.broadcast".equals(i.getAction())));
		assertEquals(1, unread(52));
		final ListView news = (ListView) tab(R.id.tab_news, R.id.lv_news);
		View row = news.getAdapter().getView(0, null, news);
		assertEquals("你好", ((TextView) row.findViewById(R.id.tv_news_message)).getText().toString());
		// One unread message shows as 1 on the row, and the tab badge is shown.
		assertEquals("1", ((TextView) row.findViewById(R.id.read_count)).getText().toString());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.tab_news_unread).getVisibility());

		news.performItemClick(row, 0, 0);
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(52L, open.getLongExtra("fromID", -1));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		final ListView messages = (ListView) chat.findViewById(R.id.chat);
		// The opened chat starts with the one stored message.
		assertEquals(1, messages.getAdapter().getCount());
		// Opening the chat marks it read, and the hub's badge then hides.
		ChatSteps.waitFor("read", () -> hub.findViewById(R.id.tab_news_unread).getVisibility() == View.GONE);

		((EditText) chat.findViewById(R.id.et_message)).setText("在的");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// The app's send reaches the other user's socket as a CHAT frame.
		assertEquals("在的", ProtoPlayer.ChatData.parseFrom(other.read(ProtoBasis.eCommand.CHAT)).getMsg());
		other.chat(1, "好的");
		// One received, one sent and one now arriving make three rows.
		ChatSteps.waitFor("live message", () -> messages.getAdapter().getCount() == 3);
		// Rows are ChatData builders, and the newest is from 52.
		assertEquals(52L, ((ProtoPlayer.ChatData.Builder) messages.getAdapter().getItem(2)).getFrom());
		// It arrived while the chat was open, so the unread count stays at 0.
		assertEquals(0, unread(52));
	}

	@Test
	public void aMessageComingInShowsTheUnreadBadgeOnTheNewsTab() throws Exception {
		ChatSteps.OtherUser other = new ChatSteps.OtherUser(54, "郑小雨");
		tab(R.id.tab_news, R.id.lv_news);
		// No badge before any message has come in.
		assertEquals(View.GONE, hub.findViewById(R.id.tab_news_unread).getVisibility());
		other.chat(1, "在吗");
		ChatSteps.waitFor("badge", () -> hub.findViewById(R.id.tab_news_unread).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) hub.findViewById(R.id.tab_news_unread)).getText().toString());
	}

	@Test
	public void aFriendMadeWhileAwayShowsInTheContactsOnComingBack() throws Exception {
		ChatSteps.OtherUser other = new ChatSteps.OtherUser(55, "吴小丽");
		// User 55's request is sent before the hub exists.
		other.send(ProtoBasis.eCommand.MAKE_FRIEND, ProtoPlayer.MakeFriend.newBuilder()
				.setCmd(other.cmd(ProtoBasis.eCommand.MAKE_FRIEND)).setFrom(55).setTo(1).build());
		ActivityController<ChatSystemFragmentActivity> away = Robolectric.buildActivity(ChatSystemFragmentActivity.class).setup();
		hub = away.get();
		final ListView contacts = (ListView) tab(R.id.tab_address, R.id.lv_address_list);
		ChatSteps.waitFor("contacts", () -> contacts.getAdapter() != null);
		// Stops the hub, so the friendship made next happens while it is away.
		away.pause().stop();
		// The card's button completes the friendship after 55's request, and the app announces it
		// with a replymakefriend broadcast.
		card(search("吴小丽")).findViewById(R.id.btn_save).performClick();
		ChatSteps.waitFor("friends made", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> "com.replymakefriend.broadcast".equals(i.getAction())));

		// Coming back to the front must reload the contacts to show the new friend.
		away.restart().resume();
		ChatSteps.waitFor("new contact", () -> contacts.getAdapter().getCount() > 0 && "吴小丽".equals(
				((FriendEntity) contacts.getAdapter().getItem(contacts.getAdapter().getCount() - 1)).getName()));
	}

	@Test
	public void thePublicChannelShowsOthersMessagesAsTheyArrive() throws Exception {
		ChatSteps.OtherUser other = new ChatSteps.OtherUser(53, "周小强");
		// The public channel row on the contacts tab opens a chat with fromID 0.
		tab(R.id.tab_address, R.id.ll_addresslist).performClick();
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(0L, open.getLongExtra("fromID", -1));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		final ListView messages = (ListView) chat.findViewById(R.id.chat);
		// Counts the rows already shown, so the check holds whatever the channel held before.
		final int before = messages.getAdapter().getCount();
		other.chat(0, "大家好");
		ChatSteps.waitFor("public message", () -> messages.getAdapter().getCount() == before + 1);
		assertEquals("大家好", ((ProtoPlayer.ChatData.Builder) messages.getAdapter().getItem(before)).getMsg());
	}

	@Test
	public void myProfileIsEditedGetsANewPictureAndIsSaved() throws Exception {
		final TextView name = (TextView) tab(R.id.tab_me, R.id.tv_name);
		// Comes from the logged-in user's data on the shop server.
		assertEquals("王小姐", name.getText().toString());
		hub.findViewById(R.id.rl_name).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(hub).getNextStartedActivityForResult();
		PersonInfo editor = Robolectric.buildActivity(PersonInfo.class, edit.intent).setup().get();
		((EditText) editor.findViewById(R.id.et_modifyInfo)).setText("王女士");
		editor.findViewById(R.id.btn_base_second_chatsystem_title_right).performClick();
		// Hands the editor's result back to the hub as onActivityResult would receive it.
		shadowOf(hub).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("王女士", name.getText().toString());

		hub.findViewById(R.id.ll_me_icon).performClick();
		// The icon opens a popup, and its picture button starts a pick with an output file.
		shadowOf(hub.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(hub).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// Writes a 4x4 PNG at the EXTRA_OUTPUT path so the app finds a picture there when the
		// result comes back.
		File picture = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(hub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		// The app uploads the picture and reports it with this toast before anything is saved.
		ChatSteps.waitFor("picture uploaded", () -> "上传成功,请保存!".equals(ShadowToast.getTextOfLatestToast()));

		hub.findViewById(R.id.btn_save).performClick();
		ChatSteps.waitFor("saved", () -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Saving writes the new name and the uploaded head image URL into personinfo_data.
		android.content.SharedPreferences saved = hub.getSharedPreferences("personinfo_data", Context.MODE_PRIVATE);
		assertEquals("王女士", saved.getString("name", ""));
		assertTrue(saved.getString("headImage", "").startsWith("http://"));
	}
}
