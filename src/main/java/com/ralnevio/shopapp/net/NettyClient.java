/*
 * Opens netty connections to the chat server and turns each received frame into stored state and
 * broadcasts. ClientThread calls connect from its loop; every connection shares one NIO event loop
 * group with a single daemon thread. The pipeline strips the length prefix, and Dispatcher reads
 * cmd and x. dispatch then parses the protobuf body by command, caches join answers in DataCache,
 * saves chat messages through ChatSystemDB and ChatMsgDb, and sends broadcasts from the main
 * thread. thread and getClientThread hold the running ClientThread that sendRequest sends through.
 */
package com.ralnevio.shopapp.net;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.Serializable;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.chatsystem.ChatMsgEntity;
import com.ralnevio.shopapp.database.ChatMsgDb;
import com.ralnevio.shopapp.database.ChatSystemDB;
import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.ProtoPlayer;
import com.ralnevio.shopapp.utils.DataCache;

/**
 * 聊天服务器的 netty 客户端.
 * 帧格式(双向, 大端): int32 后面的长度 | int32 cmd(eCommand 编号) | int64 x | protobuf 数据.
 * 收到的每一帧按 cmd 解析, 发出界面监听的广播(数据放在 "package" 里).
 */
public class NettyClient {

	/**
	 * A larger length field makes the decoder fail; the error reaches Dispatcher.exceptionCaught,
	 * which closes the connection.
	 */
	private static final int MAX_FRAME = 4 * 1024 * 1024;
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static EventLoopGroup group;
	/**
	 * volatile so that threads sending requests see the value set by thread.
	 */
	private static volatile ClientThread clientThread;

	/** 在新线程里启动 r (daemon: 是否为守护线程); 同一个 r 只启动一次. 请求从此经 r 发出 */
	public static void thread(ClientThread r, boolean daemon) {
		if (r.markStarted()) {
			// Another ClientThread instance passes its own markStarted and replaces this
			// reference.
			clientThread = r;
			Thread t = new Thread(r, "ClientThread");
			t.setDaemon(daemon);
			t.start();
		}
	}

	/** 已启动的连接, 未启动时为 null */
	public static ClientThread getClientThread() {
		return clientThread;
	}

	static synchronized Channel connect(String host, int port) throws InterruptedException {
		if (group == null) {
			// Created once and reused across reconnects; its daemon thread does not keep the
			// process alive.
			group = new NioEventLoopGroup(1, new DefaultThreadFactory("netty-chat", true));
		}
		Bootstrap b = new Bootstrap().group(group).channel(NioSocketChannel.class)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
				.handler(new ChannelInitializer<SocketChannel>() {

					@Override
					protected void initChannel(SocketChannel ch) {
						// The decoder reads a 4-byte length at offset 0 and strips those 4 bytes,
						// so Dispatcher sees cmd, x and body. The prepender prefixes each outgoing
						// frame with the length of what follows, for example 17 for a 17-byte
						// frame.
						ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME, 0, 4, 0, 4),
								new LengthFieldPrepender(4), new Dispatcher());
					}
				});
		// sync blocks until the connection succeeds, or rethrows the failure into ClientThread's
		// catch.
		return b.connect(host, port).sync().channel();
	}

	private static class Dispatcher extends SimpleChannelInboundHandler<ByteBuf> {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
			int cmd = frame.readInt();
			// x is skipped.
			frame.readLong();
			byte[] body = new byte[frame.readableBytes()];
			frame.readBytes(body);
			try {
				// Runs on the netty event loop thread, so the database writes in dispatch happen
				// there.
				dispatch(cmd, body);
			} catch (Exception e) {
				// 一帧出错不影响连接
				Log.e("NettyClient", "frame " + cmd + " dropped", e);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			Log.e("NettyClient", "connection failed", cause);
			// Closing completes the close future that ClientThread waits on, which makes it
			// reconnect.
			ctx.close();
		}
	}

	static void dispatch(int cmd, byte[] body) throws InvalidProtocolBufferException {
		// forNumber gives null for numbers the enum does not define, and such frames are ignored.
		ProtoBasis.eCommand command = ProtoBasis.eCommand.forNumber(cmd);
		if (command == null) {
			return;
		}
		switch (command) {
		case JOIN:
			// JOIN only caches the answer that sendRequest reads names from; Updata_ACTOR also
			// broadcasts it.
			DataCache.getInstance().put("protubufJoin", ProtoPlayer.AccountAnswer.parseFrom(body));
			break;
		case Updata_ACTOR: {
			ProtoPlayer.AccountAnswer ans = ProtoPlayer.AccountAnswer.parseFrom(body);
			DataCache.getInstance().put("protubufJoin", ans);
			broadcast("com.updataActor.broadcast", ans, false);
			break;
		}
		case GET_FRIENDS:
			broadcast("com.getfriends.broadcast", ProtoPlayer.ActorListAnswer.parseFrom(body), false);
			break;
		case REPLY_MAKE_FRIEND:
			broadcast("com.replymakefriend.broadcast", ProtoPlayer.ActorListAnswer.parseFrom(body), false);
			break;
		case SEARCH_ACTOR:
			broadcast("com.checkfriend.broadcast", ProtoPlayer.ActorListAnswer.parseFrom(body), false);
			break;
		case MAKE_FRIEND:
			broadcastIfDone("com.makefriend.broadcast", ProtoBasis.Answer.parseFrom(body));
			break;
		case CHAT: {
			ProtoPlayer.ChatData chat = ProtoPlayer.ChatData.parseFrom(body);
			// 0 为公众频道
			long peer = chat.getTo() == 0 ? 0 : chat.getFrom();
			ChatSystemDB.chatSave(chat, peer);
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFrom_id(chat.getFrom());
			entity.setMessage(chat.getMsg());
			entity.setTime(chat.getTime());
			entity.setNick_name(peer == 0 ? chat.getToName() : chat.getFromName());
			// Every received message adds one to that row's unread count.
			ChatMsgDb.updateOrInsertChatMsgByReceive_Msg(entity, peer);
			broadcast("com.push_chat_content.broadcast", chat, false);
			break;
		}
		case GET_FORUM:
			broadcast("com.getforums.broadcast", ProtoPlayer.getForumBBS.parseFrom(body), false);
			break;
		case SEND_FORUM:
			broadcastIfDone("com.sendforums.broadcast", ProtoBasis.Answer.parseFrom(body));
			break;
		case REPLY_FORUM:
			broadcastIfDone("com.replyforums.broadcast", ProtoBasis.Answer.parseFrom(body));
			break;
		case ZHAN_FORUM:
			// 详情页(优先级高)先收到并终止广播; 是否已赞由界面判断
			broadcast("com.zhanforums.broadcast", ProtoPlayer.SendScanOrZhan.parseFrom(body), true);
			break;
		case SCAN_FORUM:
			broadcast("com.scanforums.broadcast", ProtoPlayer.SendScanOrZhan.parseFrom(body), false);
			break;
		default:
			break;
		}
	}

	private static void broadcastIfDone(String action, ProtoBasis.Answer answer) {
		// Only code 0 is broadcast; any other code is just logged, so listeners hear nothing.
		if (answer.getCode() == 0) {
			broadcast(action, answer, false);
		} else {
			Log.w("NettyClient", action + ": " + answer.getMsg());
		}
	}

	private static void broadcast(String action, Serializable data, final boolean ordered) {
		final Intent intent = new Intent(action);
		intent.putExtra("package", data);
		// The broadcast is posted to the main thread rather than sent from the netty thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				WiseSiteApplication context = WiseSiteApplication.getContext();
				if (ordered) {
					context.sendOrderedBroadcast(intent, null);
				} else {
					context.sendBroadcast(intent);
				}
			}
		});
	}
}
