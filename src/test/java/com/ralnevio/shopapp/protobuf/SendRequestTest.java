/*
 * Runs each chat feature end to end. Before every test, join makes sure one shared ClientThread
 * exists and logs in a freshly numbered user through DataCache "isLogined". It then sends sendJoin
 * and polls until the server's AccountAnswer is cached under "protubufJoin". Tests call
 * sendRequest methods or write frames straight to ClientThread.sendMessage, let a
 * ChatSteps.OtherUser play the other party, and read each result from the "package" extra of the
 * matching broadcast through await. await idles the main looper on every poll so queued broadcasts
 * get delivered.
 */
package com.ralnevio.shopapp.protobuf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.chatsystem.ChatSteps;
import com.ralnevio.shopapp.chatsystem.ChatMsgEntity;
import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.database.ChatSystemDB;
import com.ralnevio.shopapp.net.ClientThread;
import com.ralnevio.shopapp.net.NettyClient;
import com.ralnevio.shopapp.protobuf.ProtoBasis.eCommand;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.view.ecommerce.item.ForumBBSEntity;

/** Each chat job from its sendRequest call (or the screen's direct send) to the broadcast the screen reads. */
@RunWith(RobolectricTestRunner.class)
public class SendRequestTest {

	/**
	 * Static, so the counter keeps counting across the test instances JUnit creates. Every joined
	 * user and every peer takes the next id, so no id repeats within a run.
	 */
	private static int nextId = 41000;
	private Context app;
	private LoginResult me;

	@Before
	public void join() throws Exception {
		TestServers.start();
		app = RuntimeEnvironment.getApplication();
		// as ECMainContainerActivity.onCreate starts its ClientThread
		if (NettyClient.getClientThread() == null) {
			NettyClient.thread(new ClientThread(), true);
		}
		me = new LoginResult();
		me.id = nextId++;
		me.userName = "user" + me.id;
		me.nickname = "Nick" + me.id;
		me.portraitImageUrl = "http://img.example/" + me.id + ".png";
		DataCache.getInstance().put("isLogined", me);
		// Clearing the cached answer first makes the poll below wait for this join's answer, not
		// the previous test's.
		DataCache.getInstance().put("protubufJoin", null);
		sendRequest.sendJoin();
		// Polls for up to about 10 s without asserting; joinCachesTheAccount checks the result.
		for (int i = 0; i < 500 && DataCache.getInstance().get("protubufJoin") == null; i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void joinCachesTheAccount() {
		ProtoPlayer.AccountAnswer ans = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin");
		assertNotNull(ans);
		assertEquals(me.id, ans.getUserId());
		assertEquals(me.userName, ans.getUserName());
		assertEquals(me.nickname, ans.getName());
		assertEquals(me.portraitImageUrl, ans.getHeadImage());
	}

	@Test
	public void chatDuringLogoutArrivesAtTheNextJoin() throws Exception {
		sendRequest.sendLogout();
		// Logout clears the cached account before returning.
		assertEquals(null, DataCache.getInstance().get("protubufJoin"));
		ChatSteps.OtherUser peer = peer();
		// The receiver is registered before the peer sends, so an early delivery would be caught.
		Catcher c = listen("com.push_chat_content.broadcast");
		peer.send(eCommand.CHAT, ProtoPlayer.ChatData.newBuilder().setObject(ProtoBasis.eChatObject.CHT_PLAYER)
				.setMsg("while away").setFrom(peer.id).setTo(me.id).setTime(1).build());
		// Gives the server and the client thread time to act, then idles the looper so any
		// broadcast would have arrived.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		app.unregisterReceiver(c);
		assertTrue(c.got.isEmpty());
		// Joining again must deliver the message that was queued during the logout.
		sendRequest.sendJoin();
		assertEquals("while away", ((ProtoPlayer.ChatData) await("com.push_chat_content.broadcast")).getMsg());
		peer.close();
	}

	@Test
	public void friendRequestBothWaysMakesFriends() throws Exception {
		ChatSteps.OtherUser peer = peer();
		sendRequest.searchActor("Peer" + peer.id);
		ProtoPlayer.ActorListAnswer found = (ProtoPlayer.ActorListAnswer) await("com.checkfriend.broadcast");
		assertEquals(peer.id, found.getActorList(0).getId());

		sendRequest.makeFriend(peer.id);
		await("com.makefriend.broadcast");
		// The peer answers with its own MAKE_FRIEND, so the request has gone both ways.
		peer.send(eCommand.MAKE_FRIEND, ProtoPlayer.MakeFriend.newBuilder().setFrom(peer.id).setTo(me.id).build());
		ProtoPlayer.ActorListAnswer pushed = (ProtoPlayer.ActorListAnswer) await("com.replymakefriend.broadcast");
		assertEquals(peer.id, pushed.getActorList(0).getId());

		sendRequest.getFriends();
		ProtoPlayer.ActorListAnswer friends = (ProtoPlayer.ActorListAnswer) await("com.getfriends.broadcast");
		// Exactly one friend, the peer with its name and sex.
		assertEquals(1, friends.getActorListCount());
		assertEquals("Peer" + peer.id, friends.getActorList(0).getName());
		assertEquals(ProtoBasis.eSex.Male, friends.getActorList(0).getSex());
		peer.close();
	}

	@Test
	public void unansweredFriendRequestMakesNoFriends() throws Exception {
		ChatSteps.OtherUser peer = peer();
		sendRequest.makeFriend(peer.id);
		await("com.makefriend.broadcast");
		sendRequest.getFriends();
		// A one-sided request leaves the friend list empty.
		assertEquals(0, ((ProtoPlayer.ActorListAnswer) await("com.getfriends.broadcast")).getActorListCount());
		peer.close();
	}

	@Test
	public void privateChatReachesBothSidesAndTheDatabases() throws Exception {
		ChatSteps.OtherUser peer = peer();
		// sent as ChatActivity sends it
		ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder().setCmd(eCommand.CHAT).setId(me.id)
				.setIndustryId(Constants.INDUSTRY_ID);
		ProtoPlayer.ChatData.Builder chat = ProtoPlayer.ChatData.newBuilder().setCmd(instruction)
				.setObject(ProtoBasis.eChatObject.CHT_PLAYER).setMsg("hello peer").setFrom(me.id)
				.setFromName(me.userName).setTo(peer.id).setTime(System.currentTimeMillis());
		// Written straight to the client thread with the command number, 0 and the encoded
		// ChatData, bypassing sendRequest.
		NettyClient.getClientThread().sendMessage(instruction.getCmd().getNumber(), 0, chat.build().toByteArray());
		ProtoPlayer.ChatData got = ProtoPlayer.ChatData.parseFrom(peer.read(eCommand.CHAT));
		assertEquals("hello peer", got.getMsg());
		assertEquals(me.id, got.getFrom());

		peer.send(eCommand.CHAT, ProtoPlayer.ChatData.newBuilder().setObject(ProtoBasis.eChatObject.CHT_PLAYER)
				.setMsg("hello app").setFrom(peer.id).setFromName("Peer").setTo(me.id).setTime(1000).build());
		ProtoPlayer.ChatData pushed = (ProtoPlayer.ChatData) await("com.push_chat_content.broadcast");
		assertEquals(peer.id, pushed.getFrom());
		// An incoming private message is stored twice. ChatSystemDB keeps it under the sender's
		// id, and the ChatMsgDb conversation row keeps the sender's name and an unread count of 1.
		assertEquals("hello app", ChatSystemDB.getChatList(peer.id).get(0).getMsg());
		ChatMsgEntity row = ChatMsgDb.getAllChatMsgEntity().get(0);
		assertEquals(peer.id, row.getUser_id());
		assertEquals("Peer", row.getNick_name());
		assertEquals(1, row.getRead_count());
		// opening the conversation marks it read once
		assertEquals(1, ChatMsgDb.updateReadStateById(peer.id));
		assertEquals(0, ChatMsgDb.updateReadStateById(peer.id));
		peer.close();
	}

	@Test
	public void publicChatReachesOthersButNotTheSender() throws Exception {
		ChatSteps.OtherUser peer = peer();
		peer.send(eCommand.CHAT, ProtoPlayer.ChatData.newBuilder().setObject(ProtoBasis.eChatObject.CHT_WORLD)
				.setMsg("hello all").setFrom(peer.id).setFromName("Peer").setTo(0).setToName("公众频道").setTime(2000)
				.build());
		ProtoPlayer.ChatData pushed = (ProtoPlayer.ChatData) await("com.push_chat_content.broadcast");
		assertEquals("hello all", pushed.getMsg());
		// World-channel messages are stored under id 0, and the row name comes from toName.
		assertEquals("hello all", ChatSystemDB.getChatList(0).get(0).getMsg());
		ChatMsgEntity row = ChatMsgDb.getAllChatMsgEntity().get(0);
		assertEquals(0, row.getUser_id());
		assertEquals("公众频道", row.getNick_name());

		ProtoPlayer.ChatData.Builder chat = ProtoPlayer.ChatData.newBuilder().setObject(ProtoBasis.eChatObject.CHT_WORLD)
				.setMsg("hello back").setFrom(me.id).setTo(0).setTime(3000);
		NettyClient.getClientThread().sendMessage(eCommand.CHAT_VALUE, 0, chat.build().toByteArray());
		assertEquals("hello back", ProtoPlayer.ChatData.parseFrom(peer.read(eCommand.CHAT)).getMsg());
		// The app's own world message goes to the peer. After waiting and idling, channel 0 must
		// still hold only the peer's one message.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ChatSystemDB.getChatList(0).size());
		peer.close();
	}

	@Test
	public void forumPublishPageLikeViewAndReply() throws Exception {
		sendRequest.sendForumBBS("my post " + me.id, Arrays.asList("http://img.example/a.jpg"),
				Arrays.asList("http://img.example/a_thb.jpg"));
		await("com.sendforums.broadcast");
		sendRequest.getForumBBS(0);
		ProtoPlayer.ForumBBS post = ((ProtoPlayer.getForumBBS) await("com.getforums.broadcast")).getList(0);
		assertEquals("my post " + me.id, post.getContent());
		assertEquals(me.nickname, post.getFrom());
		assertEquals("http://img.example/a_thb.jpg", post.getThbImageurl(0));
		// Post times are in seconds, so they are compared with the current milliseconds divided by
		// 1000, within 60 s.
		assertTrue(Math.abs(post.getTime() - System.currentTimeMillis() / 1000) < 60);

		ForumBBSEntity forum = new ForumBBSEntity();
		forum.setMessageId(post.getMssageId());
		sendRequest.zhanForumBBS(forum);
		ProtoPlayer.SendScanOrZhan zhan = (ProtoPlayer.SendScanOrZhan) await("com.zhanforums.broadcast");
		// The first like succeeds; the second one by the same user answers false.
		assertTrue(zhan.getOk());
		sendRequest.zhanForumBBS(forum);
		assertFalse(((ProtoPlayer.SendScanOrZhan) await("com.zhanforums.broadcast")).getOk());
		sendRequest.scanForumBBS(forum);
		await("com.scanforums.broadcast");
		sendRequest.replyForumBBS(forum, "nice");
		await("com.replyforums.broadcast");

		sendRequest.getForumBBS(0);
		post = ((ProtoPlayer.getForumBBS) await("com.getforums.broadcast")).getList(0);
		// After one like, one view and one reply, the post shows 1 like and 1 view.
		assertEquals(1, post.getZhan());
		assertEquals(1, post.getScan());
		ProtoPlayer.ReplyBBS reply = post.getReply(0);
		assertEquals("nice", reply.getContent());
		assertEquals(me.nickname, reply.getFrom());
		// ShareActivity's cut of the undeclared head image field
		String head = reply.getUnknownFields().toString();
		assertEquals(me.portraitImageUrl, head.substring(head.indexOf("\"") + 1, head.length() - 2));
	}

	@Test
	public void forumPagesHoldTenPostsNewestFirst() throws Exception {
		// Eleven posts make page 0 hold ten, newest first, which starts with "post 10". Page 1
		// then starts with "post 0".
		for (int i = 0; i < 11; i++) {
			sendRequest.sendForumBBS("post " + i, new ArrayList<String>(), new ArrayList<String>());
			await("com.sendforums.broadcast");
		}
		sendRequest.getForumBBS(0);
		ProtoPlayer.getForumBBS page0 = (ProtoPlayer.getForumBBS) await("com.getforums.broadcast");
		assertEquals(10, page0.getListCount());
		assertEquals("post 10", page0.getList(0).getContent());
		sendRequest.getForumBBS(1);
		assertEquals("post 0", ((ProtoPlayer.getForumBBS) await("com.getforums.broadcast")).getList(0).getContent());
	}

	@Test
	public void replyToAMissingPostIsNotBroadcast() throws Exception {
		ForumBBSEntity forum = new ForumBBSEntity();
		// -1 names no post.
		forum.setMessageId(-1);
		Catcher c = listen("com.replyforums.broadcast");
		sendRequest.replyForumBBS(forum, "lost");
		// The forum fetch is used as a marker. The test relies on any answer to the reply arriving
		// before this fetch's broadcast.
		sendRequest.getForumBBS(0);
		await("com.getforums.broadcast");
		app.unregisterReceiver(c);
		assertTrue(c.got.isEmpty());
	}

	@Test
	public void profileUpdateRecachesTheAccount() throws Exception {
		// sent as PersonInfoActivity.saveInfomation sends it
		ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder().setCmd(eCommand.Updata_ACTOR)
				.setId(me.id).setIndustryId(Constants.INDUSTRY_ID);
		ProtoPlayer.Actor.Builder actor = ProtoPlayer.Actor.newBuilder().setId(me.id).setName("New Name")
				.setAddress("Road 1").setPhoneNumber("555").setSex(ProtoBasis.eSex.Female).setHeadImage("http://img.example/n.png");
		NettyClient.getClientThread().sendMessage(instruction.getCmd().getNumber(), 0L,
				ProtoPlayer.UpdataActor.newBuilder().setCmd(instruction).setActor(actor).build().toByteArray());
		// The update's broadcast must come with the account cached again under "protubufJoin" and
		// carrying the new values.
		await("com.updataActor.broadcast");
		ProtoPlayer.AccountAnswer ans = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin");
		assertEquals("New Name", ans.getName());
		assertEquals(ProtoBasis.eSex.Female, ans.getSex());
		assertEquals("555", ans.getPhoneNumber());
	}

	// ---------------------------------------------------------------------------------------------

	private static class Catcher extends BroadcastReceiver {
		final List<Intent> got = new ArrayList<Intent>();

		@Override
		public void onReceive(Context context, Intent intent) {
			got.add(intent);
		}
	}

	/**
	 * Registered on the application context; every caller unregisters the receiver when done.
	 */
	private Catcher listen(String action) {
		Catcher c = new Catcher();
		app.registerReceiver(c, new IntentFilter(action));
		return c;
	}

	/** Waits (up to 10 s) for one broadcast and returns its "package" extra. */
	private Object await(String action) throws InterruptedException {
		Catcher c = listen(action);
		for (int i = 0; i < 500 && c.got.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		app.unregisterReceiver(c);
		// Fails with "no <action>" once about 10 s pass without a broadcast.
		assertFalse("no " + action, c.got.isEmpty());
		// Only the first caught broadcast's "package" extra is returned.
		return c.got.get(0).getSerializableExtra("package");
	}

	/** A second user on the chat server, named Peer and its id. */
	private static ChatSteps.OtherUser peer() throws Exception {
		// Peers take ids from the same counter as joined users, so a peer never shares an id with
		// one.
		long id = nextId++;
		return new ChatSteps.OtherUser(id, "Peer" + id);
	}
}
