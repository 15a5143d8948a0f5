// Replacement chat server (stub): accounts, friends and friend requests, private and public chat, forum posts with replies, likes and views, over net.NettyClient's frames.
package com.ralnevio.shopapp.chatserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;
import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.ProtoBasis.eCommand;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;

/**
 * Frame (both ways, big-endian): int32 length of what follows, int32 cmd (eCommand number), int64 x, protobuf body.
 * One thread per connection handles its frames in order; all state is in memory, guarded by this server.
 */
public class ChatServer {

	public static final int PAGE_SIZE = 10;
	/** ReplyBBS field the client leaves undeclared and reads through getUnknownFields(): the author's head image */
	public static final int REPLY_HEAD_IMAGE_FIELD = 5;

	private final ServerSocket serverSocket;
	private final Map<Long, ProtoPlayer.AccountAnswer> actors = new HashMap<Long, ProtoPlayer.AccountAnswer>();
	private final Map<Long, Conn> sessions = new HashMap<Long, Conn>();
	private final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
	private final Set<List<Long>> friendRequests = new HashSet<List<Long>>();
	private final Map<Long, List<ProtoPlayer.ChatData>> offline = new HashMap<Long, List<ProtoPlayer.ChatData>>();
	private final Map<Integer, List<Post>> forums = new HashMap<Integer, List<Post>>();
	private long nextPostId = 1;

	private static class Post {
		ProtoPlayer.ForumBBS.Builder forum;
		int industryId;
		final List<ProtoPlayer.ReplyBBS> replies = new ArrayList<ProtoPlayer.ReplyBBS>();
		final Set<Long> likes = new HashSet<Long>();
	}

	private class Conn implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		long userId;
		int industryId;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int length = in.readInt();
					int cmd = in.readInt();
					long x = in.readLong();
					byte[] body = new byte[length - 12];
					in.readFully(body);
					handle(this, cmd, x, body);
				}
			} catch (IOException e) {
				// closed
			} finally {
				synchronized (ChatServer.this) {
					if (userId != 0 && sessions.get(userId) == this) {
						sessions.remove(userId);
					}
				}
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		void send(eCommand cmd, long x, MessageLite body) {
			byte[] bytes = body.toByteArray();
			synchronized (out) {
				try {
					out.writeInt(12 + bytes.length);
					out.writeInt(cmd.getNumber());
					out.writeLong(x);
					out.write(bytes);
					out.flush();
				} catch (IOException e) {
					// the reader thread sees the broken connection
				}
			}
		}
	}

	/** Listens on the loopback address; port 0 takes a free one. */
	public ChatServer(int port) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Thread t = new Thread(new Conn(serverSocket.accept()), "chatserver-conn");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "chatserver-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private static ProtoBasis.Instruction.Builder instruction(eCommand cmd, long id) {
		return ProtoBasis.Instruction.newBuilder().setCmd(cmd).setId(id);
	}

	private static ProtoBasis.Answer answer(eCommand cmd, long id, int code, String msg) {
		return ProtoBasis.Answer.newBuilder().setCmd(instruction(cmd, id)).setCode(code).setMsg(msg).build();
	}

	private static ProtoPlayer.Actor actor(ProtoPlayer.AccountAnswer a) {
		return ProtoPlayer.Actor.newBuilder().setId(a.getUserId()).setName(a.getName()).setHeadImage(a.getHeadImage())
				.setPhoneNumber(a.getPhoneNumber()).setAddress(a.getAddress()).setSex(a.getSex()).build();
	}

	private ProtoPlayer.ActorListAnswer friendList(eCommand cmd, long userId) {
		ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder().setCmd(instruction(cmd, userId));
		Set<Long> ids = friends.get(userId);
		if (ids != null) {
			for (Long id : ids) {
				b.addActorList(actor(actors.get(id)));
			}
		}
		return b.build();
	}

	private Post findPost(long id) {
		for (List<Post> posts : forums.values()) {
			for (Post p : posts) {
				if (p.forum.getMssageId() == id) {
					return p;
				}
			}
		}
		return null;
	}

	private ProtoPlayer.ForumBBS forumOf(Post p) {
		ProtoPlayer.ForumBBS.Builder b = p.forum.clone().setZhan(p.likes.size()).clearReply();
		for (int i = p.replies.size() - 1; i >= 0; i--) {
			b.addReply(p.replies.get(i));
		}
		return b.build();
	}

	private void friendsMade(long a, long b) {
		for (long[] pair : new long[][] { { a, b }, { b, a } }) {
			Set<Long> set = friends.get(pair[0]);
			if (set == null) {
				set = new LinkedHashSet<Long>();
				friends.put(pair[0], set);
			}
			set.add(pair[1]);
		}
		for (long id : new long[] { a, b }) {
			Conn c = sessions.get(id);
			if (c != null) {
				c.send(eCommand.REPLY_MAKE_FRIEND, 0, friendList(eCommand.REPLY_MAKE_FRIEND, id));
			}
		}
	}

	synchronized void handle(Conn conn, int cmdNumber, long x, byte[] body) throws IOException {
		eCommand cmd = eCommand.forNumber(cmdNumber);
		if (cmd == null) {
			return;
		}
		long me = conn.userId;
		switch (cmd) {
		case HEARTBEAT:
			conn.send(cmd, x, ProtoBasis.Instruction.newBuilder().setCmd(cmd).setId(me).build());
			break;
		case JOIN: {
			ProtoPlayer.Account req = ProtoPlayer.Account.parseFrom(body);
			long id = req.getUserId();
			ProtoPlayer.AccountAnswer a = actors.get(id);
			if (a == null) {
				a = ProtoPlayer.AccountAnswer.newBuilder().setUserId(req.getUserId()).setUserName(req.getUserName())
						.setName(req.getName()).setHeadImage(req.getHeadImage()).setSex(ProtoBasis.eSex.Male).build();
				actors.put(id, a);
			}
			if (conn.userId != 0 && sessions.get(conn.userId) == conn) {
				sessions.remove(conn.userId);
			}
			conn.userId = id;
			conn.industryId = req.getCmd().getIndustryId();
			sessions.put(id, conn);
			conn.send(cmd, x, a.toBuilder().setCmd(instruction(cmd, id)).build());
			List<ProtoPlayer.ChatData> queued = offline.remove(id);
			if (queued != null) {
				for (ProtoPlayer.ChatData chat : queued) {
					conn.send(eCommand.CHAT, 0, chat);
				}
			}
			break;
		}
		case LOGOUT:
			if (me != 0 && sessions.get(me) == conn) {
				sessions.remove(me);
			}
			conn.userId = 0;
			break;
		case GET_FRIENDS:
			if (me != 0) {
				conn.send(cmd, x, friendList(cmd, me));
			}
			break;
		case SEARCH_ACTOR: {
			String keyword = ProtoPlayer.SearchActor.parseFrom(body).getKeyword().trim();
			ProtoPlayer.ActorListAnswer.Builder b = ProtoPlayer.ActorListAnswer.newBuilder().setCmd(instruction(cmd, me));
			for (ProtoPlayer.AccountAnswer a : actors.values()) {
				if (keyword.length() > 0 && (a.getName().contains(keyword) || a.getUserName().contains(keyword)
						|| String.valueOf(a.getUserId()).equals(keyword))) {
					b.addActorList(actor(a));
				}
			}
			conn.send(cmd, x, b.build());
			break;
		}
		case MAKE_FRIEND: {
			long to = ProtoPlayer.MakeFriend.parseFrom(body).getTo();
			if (me == 0 || to == me || !actors.containsKey(to)) {
				conn.send(cmd, x, answer(cmd, me, 1, "no such user"));
			} else if (friends.containsKey(me) && friends.get(me).contains(to)) {
				conn.send(cmd, x, answer(cmd, me, 1, "already friends"));
			} else {
				conn.send(cmd, x, answer(cmd, me, 0, "waiting for reply"));
				// a request both ways makes the two friends
				if (friendRequests.remove(List.of(to, me))) {
					friendsMade(me, to);
				} else {
					friendRequests.add(List.of(me, to));
				}
			}
			break;
		}
		case CHAT: {
			ProtoPlayer.ChatData chat = ProtoPlayer.ChatData.parseFrom(body);
			if (me == 0) {
				break;
			}
			chat = chat.toBuilder().setFrom(me).build();
			if (chat.getTo() == 0) {
				for (Conn c : sessions.values()) {
					if (c != conn && c.industryId == conn.industryId) {
						c.send(cmd, 0, chat);
					}
				}
			} else if (chat.getTo() != me) {
				Conn c = sessions.get(chat.getTo());
				if (c != null) {
					c.send(cmd, 0, chat);
				} else {
					List<ProtoPlayer.ChatData> queue = offline.get(chat.getTo());
					if (queue == null) {
						queue = new ArrayList<ProtoPlayer.ChatData>();
						offline.put(chat.getTo(), queue);
					}
					queue.add(chat);
				}
			}
			break;
		}
		case Updata_ACTOR: {
			ProtoPlayer.Actor actor = ProtoPlayer.UpdataActor.parseFrom(body).getActor();
			ProtoPlayer.AccountAnswer a = actors.get(me);
			if (a == null) {
				conn.send(cmd, x, answer(cmd, me, 1, "not joined"));
				break;
			}
			a = a.toBuilder().setName(actor.getName()).setHeadImage(actor.getHeadImage())
					.setPhoneNumber(actor.getPhoneNumber()).setAddress(actor.getAddress()).setSex(actor.getSex())
					.setCmd(instruction(cmd, me)).build();
			actors.put(me, a);
			conn.send(cmd, x, a);
			break;
		}
		case GET_FORUM: {
			ProtoPlayer.getForumBBS req = ProtoPlayer.getForumBBS.parseFrom(body);
			int industryId = req.getCmd().getIndustryId();
			List<Post> posts = forums.containsKey(industryId) ? forums.get(industryId) : new ArrayList<Post>();
			ProtoPlayer.getForumBBS.Builder b = ProtoPlayer.getForumBBS.newBuilder().setCmd(instruction(cmd, me))
					.setPage(req.getPage());
			long from = req.getPage() * PAGE_SIZE;
			for (long i = from; i < from + PAGE_SIZE && i < posts.size(); i++) {
				b.addList(forumOf(posts.get(posts.size() - 1 - (int) i)));
			}
			conn.send(cmd, x, b.build());
			break;
		}
		case SEND_FORUM: {
			ProtoPlayer.ForumBBS forum = ProtoPlayer.SendForumBBS.parseFrom(body).getForum();
			ProtoPlayer.AccountAnswer a = actors.get(me);
			if (a == null) {
				conn.send(cmd, x, answer(cmd, me, 1, "not joined"));
				break;
			}
			Post p = new Post();
			p.industryId = conn.industryId;
			p.forum = forum.toBuilder().setMssageId(nextPostId++).setUserId(me).setFrom(a.getName())
					.setHeadImage(a.getHeadImage()).setTime(System.currentTimeMillis() / 1000).setScan(0).setZhan(0)
					.clearReply();
			List<Post> posts = forums.get(p.industryId);
			if (posts == null) {
				posts = new ArrayList<Post>();
				forums.put(p.industryId, posts);
			}
			posts.add(p);
			conn.send(cmd, x, answer(cmd, me, 0, String.valueOf(p.forum.getMssageId())));
			break;
		}
		case REPLY_FORUM: {
			ProtoPlayer.SendReplyBBS req = ProtoPlayer.SendReplyBBS.parseFrom(body);
			ProtoPlayer.AccountAnswer a = actors.get(me);
			Post p = findPost(req.getMessageId());
			if (a == null || p == null) {
				conn.send(cmd, x, answer(cmd, me, 1, a == null ? "not joined" : "no such post"));
				break;
			}
			ProtoPlayer.ReplyBBS.Builder reply = req.getReply().toBuilder().setUserId(me).setFrom(a.getName())
					.setTime(System.currentTimeMillis() / 1000);
			if (a.getHeadImage().length() > 0) {
				reply.setUnknownFields(UnknownFieldSet.newBuilder().addField(REPLY_HEAD_IMAGE_FIELD, UnknownFieldSet.Field
						.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(a.getHeadImage())).build()).build());
			}
			p.replies.add(reply.build());
			conn.send(cmd, x, answer(cmd, me, 0, "ok"));
			break;
		}
		case ZHAN_FORUM:
		case SCAN_FORUM: {
			ProtoPlayer.SendScanOrZhan req = ProtoPlayer.SendScanOrZhan.parseFrom(body);
			Post p = findPost(req.getMessageId());
			boolean ok = p != null;
			long count = 0;
			if (ok && cmd == eCommand.ZHAN_FORUM) {
				ok = me != 0 && p.likes.add(me);
				count = p.likes.size();
			} else if (ok) {
				p.forum.setScan(p.forum.getScan() + 1);
				count = p.forum.getScan();
			}
			conn.send(cmd, x, req.toBuilder().setCmd(instruction(cmd, me)).setUserId(me).setCount(count).setOk(ok).build());
			break;
		}
		default:
			break;
		}
	}

	/** Starts the server on the given port (default 8089, Constants.CHAT_PORT) and runs until killed. */
	public static void main(String[] args) throws Exception {
		ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("chat server on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}
}
