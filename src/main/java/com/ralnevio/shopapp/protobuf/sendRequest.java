/*
 * Builds protobuf requests for the chat server and hands them to the running ClientThread. Each
 * request carries an Instruction header with the command, the own user id from the cached login
 * result "isLogined", and INDUSTRY_ID. The display name and head image come from the cached join
 * answer "protubufJoin", which NettyClient.dispatch stores when a JOIN or Updata_ACTOR reply
 * arrives. With no ClientThread started, requests are dropped without notice; while one is
 * disconnected, they wait in its queue.
 */
package com.ralnevio.shopapp.protobuf;

import java.util.List;

import com.google.protobuf.MessageLite;
import com.ralnevio.shopapp.net.ClientThread;
import com.ralnevio.shopapp.net.NettyClient;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.view.ecommerce.item.ForumBBSEntity;

/**
 * 发往聊天服务器的请求; 回应由 net.NettyClient 以广播发给界面
 */
public class sendRequest {

	private static long myId() {
		LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
		// Gives 0 when not logged in, and requests still go out with that id.
		return result == null ? 0 : result.id;
	}

	private static String myName() {
		ProtoPlayer.AccountAnswer ansJoin = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin");
		// Gives "" until a join answer arrives, so requests sent earlier carry an empty name.
		return ansJoin == null ? "" : ansJoin.getName();
	}

	private static String text(String s) {
		// Protobuf setters reject null strings, so nullable fields pass through here and null
		// becomes "".
		return s == null ? "" : s;
	}

	private static ProtoBasis.Instruction.Builder instruction(ProtoBasis.eCommand cmd) {
		return ProtoBasis.Instruction.newBuilder().setCmd(cmd).setId(myId()).setIndustryId(Constants.INDUSTRY_ID);
	}

	/** 经 ECMainContainerActivity 启动的连接发出 */
	private static void send(ProtoBasis.eCommand cmd, MessageLite body) {
		ClientThread cThread = NettyClient.getClientThread();
		if (cThread != null) {
			// x is always 0 for these requests.
			cThread.sendMessage(cmd.getNumber(), 0, body.toByteArray());
		}
	}

	/** 登录聊天服务器, 回应(AccountAnswer)缓存为 "protubufJoin" */
	public static void sendJoin() {
		LoginResult result = (LoginResult) DataCache.getInstance().get("isLogined");
		// Without a login nothing is sent; ClientThread also calls this after each reconnect.
		if (result == null) {
			return;
		}
		send(ProtoBasis.eCommand.JOIN, ProtoPlayer.Account.newBuilder().setCmd(instruction(ProtoBasis.eCommand.JOIN))
				.setUserId(result.id).setUserName(text(result.userName)).setName(text(result.nickname))
				.setHeadImage(text(result.portraitImageUrl)).build());
	}

	public static void sendLogout() {
		send(ProtoBasis.eCommand.LOGOUT, instruction(ProtoBasis.eCommand.LOGOUT).build());
		// The cached answer is cleared right after the logout frame is handed on, so later
		// requests carry an empty name and head image until the next join.
		DataCache.getInstance().put("protubufJoin", null);
	}

	public static void getFriends() {
		send(ProtoBasis.eCommand.GET_FRIENDS, instruction(ProtoBasis.eCommand.GET_FRIENDS).build());
	}

	/** 找用户(名字、帐号或ID), 回应为 com.checkfriend.broadcast */
	public static void searchActor(String keyword) {
		send(ProtoBasis.eCommand.SEARCH_ACTOR, ProtoPlayer.SearchActor.newBuilder()
				.setCmd(instruction(ProtoBasis.eCommand.SEARCH_ACTOR)).setKeyword(text(keyword)).build());
	}

	public static void makeFriend(long friendId) {
		send(ProtoBasis.eCommand.MAKE_FRIEND, ProtoPlayer.MakeFriend.newBuilder()
				.setCmd(instruction(ProtoBasis.eCommand.MAKE_FRIEND)).setFrom(myId()).setTo(friendId)
				.setFromName(myName()).build());
	}

	/** page 从 0 开始 */
	public static void getForumBBS(long page) {
		send(ProtoBasis.eCommand.GET_FORUM, ProtoPlayer.getForumBBS.newBuilder()
				.setCmd(instruction(ProtoBasis.eCommand.GET_FORUM)).setPage(page).build());
	}

	public static void zhanForumBBS(ForumBBSEntity forum) {
		send(ProtoBasis.eCommand.ZHAN_FORUM, ProtoPlayer.SendScanOrZhan.newBuilder()
				.setCmd(instruction(ProtoBasis.eCommand.ZHAN_FORUM)).setMessageId(forum.getMessageId())
				.setUserId(myId()).build());
	}

	public static void scanForumBBS(ForumBBSEntity forum) {
		send(ProtoBasis.eCommand.SCAN_FORUM, ProtoPlayer.SendScanOrZhan.newBuilder()
				.setCmd(instruction(ProtoBasis.eCommand.SCAN_FORUM)).setMessageId(forum.getMessageId())
				.setUserId(myId()).build());
	}

	public static void replyForumBBS(ForumBBSEntity forum, String content) {
		ProtoPlayer.ReplyBBS.Builder reply = ProtoPlayer.ReplyBBS.newBuilder().setUserId(myId()).setFrom(myName())
				.setContent(text(content)).setTime(System.currentTimeMillis() / 1000);
		send(ProtoBasis.eCommand.REPLY_FORUM, ProtoPlayer.SendReplyBBS.newBuilder()
				.setCmd(instruction(ProtoBasis.eCommand.REPLY_FORUM)).setMessageId(forum.getMessageId())
				.setReply(reply).build());
	}

	/** 发表帖子; rawImages 和 thbImages 为已上传图片的地址(原图, 缩略图) */
	public static void sendForumBBS(String content, List<String> rawImages, List<String> thbImages) {
		ProtoPlayer.AccountAnswer ansJoin = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin");
		ProtoPlayer.ForumBBS.Builder forum = ProtoPlayer.ForumBBS.newBuilder().setUserId(myId()).setFrom(myName())
				.setHeadImage(ansJoin == null ? "" : ansJoin.getHeadImage()).setContent(text(content))
				.setTime(System.currentTimeMillis() / 1000).addAllImageurl(rawImages).addAllThbImageurl(thbImages);
		send(ProtoBasis.eCommand.SEND_FORUM, ProtoPlayer.SendForumBBS.newBuilder()
				.setCmd(instruction(ProtoBasis.eCommand.SEND_FORUM)).setForum(forum).build());
	}
}
