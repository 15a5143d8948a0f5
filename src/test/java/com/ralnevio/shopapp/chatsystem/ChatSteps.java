/*
 * Provides the chat tests' steps. login signs in through the shop server, puts the result in
 * DataCache where the app reads it, sends a join and polls DataCache until the join answer lands
 * there. OtherUser plays a second member over a plain socket, writing and reading the
 * length-prefixed frames the app's chat client uses, so a test can push chats and friend requests
 * at the app and read what it sends. login must come before any OtherUser, because it starts the
 * servers that set Constants.CHAT_HOST and CHAT_PORT.
 */
package com.ralnevio.shopapp.chatsystem;

import com.ralnevio.shopapp.Screens;

import com.google.protobuf.MessageLite;
import com.ralnevio.shopapp.TestServers;
import com.ralnevio.shopapp.net.NettyClient;
import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.protocol.Calls;
import com.ralnevio.shopapp.protocol.action.LoginAction;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.ralnevio.shopapp.view.ecommerce.ECMainContainerActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;


/** Steps of the chat and share tests: waiting, logging in as LoginActivity does, a second user. */
public final class ChatSteps {
	private ChatSteps() {
	}

	/** Runs the main looper until done holds (10 s at most). */
	public static void waitFor(String what, Callable<Boolean> done) {
		Screens.waitFor(what, done);
	}

	/** Logs in on the shop server (password 123456) and joins the chat server, as LoginActivity does. */
	public static LoginResult login(String user) throws Exception {
		TestServers.start();
		NettyClient.thread(ECMainContainerActivity.getcThread(), true);
		LoginAction action = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "chklogin");
		action.setUserName(user);
		action.setPassword("123456");
		LoginResult result = Calls.call(action);
		DataCache.getInstance().put("isLogined", result);
		// Clearing protubufJoin first makes the wait below pass only on the answer to this join,
		// not on one left from an earlier login.
		DataCache.getInstance().put("protubufJoin", null);
		sendRequest.sendJoin();
		waitFor("join", () -> DataCache.getInstance().get("protubufJoin") != null);
		return result;
	}

	/** Another chat user on a socket of its own, in the frames of net.NettyClient. */
	public static class OtherUser {
		public final long id;
		private final Socket socket;
		private final DataInputStream in;
		private final DataOutputStream out;

		public OtherUser(long id, String name) throws Exception {
			this.id = id;
			socket = new Socket(Constants.CHAT_HOST, Constants.CHAT_PORT);
			// Reads block at most 10 s, so a missing frame fails the test instead of hanging it.
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			send(ProtoBasis.eCommand.JOIN, ProtoPlayer.Account.newBuilder().setCmd(cmd(ProtoBasis.eCommand.JOIN))
					.setUserId((int) id).setUserName("u" + id).setName(name).build());
			// Waits for the server's join reply, skipping other frames, so the user is registered
			// before the constructor returns.
			read(ProtoBasis.eCommand.JOIN);
		}

		public ProtoBasis.Instruction.Builder cmd(ProtoBasis.eCommand cmd) {
			// Header that every message body carries: the command, this user's id and the app's
			// industry id.
			return ProtoBasis.Instruction.newBuilder().setCmd(cmd).setId(id).setIndustryId(Constants.INDUSTRY_ID);
		}

		public void send(ProtoBasis.eCommand cmd, MessageLite body) throws Exception {
			byte[] bytes = body.toByteArray();
			// Frame layout: a 4-byte length counting everything after it, the 4-byte command
			// number, 8 bytes written as zero, then the body; a 20-byte body gives a length of 32.
			out.writeInt(12 + bytes.length);
			out.writeInt(cmd.getNumber());
			out.writeLong(0);
			out.write(bytes);
			out.flush();
		}

		public void chat(long to, String msg) throws Exception {
			// A target of 0 means the public channel; any other id means a single user.
			send(ProtoBasis.eCommand.CHAT, ProtoPlayer.ChatData.newBuilder().setCmd(cmd(ProtoBasis.eCommand.CHAT))
					.setObject(to == 0 ? ProtoBasis.eChatObject.CHT_WORLD : ProtoBasis.eChatObject.CHT_PLAYER)
					.setMsg(msg).setFrom(id).setFromName("u" + id).setTo(to).setToName(to == 0 ? "公众频道" : "")
					.setTime(System.currentTimeMillis()).build());
		}

		/** The body of the next frame of the given command (frames of other commands are skipped). */
		public byte[] read(ProtoBasis.eCommand cmd) throws Exception {
			while (true) {
				// The length covers the command, the 8-byte field and the body, so the body starts
				// at byte 12 of the frame.
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				// Bytes 0 to 3 are the command number, big-endian as DataOutputStream writes it.
				if (((frame[0] & 0xff) << 24 | (frame[1] & 0xff) << 16 | (frame[2] & 0xff) << 8 | (frame[3] & 0xff)) == cmd.getNumber()) {
					return java.util.Arrays.copyOfRange(frame, 12, frame.length);
				}
			}
		}

		public void close() throws Exception {
			socket.close();
		}
	}
}
