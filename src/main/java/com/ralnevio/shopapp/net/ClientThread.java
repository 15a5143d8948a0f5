/*
 * Holds the chat-server connection on its own thread. The run loop connects through
 * NettyClient.connect and writes out any frames queued while disconnected. While the channel stays
 * active it sends a heartbeat every 30 seconds; after a drop or a failure it waits with a doubling
 * delay and reconnects. sendMessage may be called from any thread: lock guards channel and
 * pending, so a frame is either written to the live channel or queued. NettyClient.thread starts
 * the object, and markStarted lets that happen only once.
 */
package com.ralnevio.shopapp.net;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import android.util.Log;

import com.ralnevio.shopapp.protobuf.ProtoBasis;
import com.ralnevio.shopapp.protobuf.sendRequest;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;

/**
 * 聊天服务器的连接: 连接(断开后重连), 发送心跳, 发送消息(未连上时先排队)
 */
public class ClientThread implements Runnable {

	/** 心跳间隔(毫秒) */
	public static final long HEARTBEAT_INTERVAL = 30 * 1000;
	private static final long RECONNECT_DELAY = 2 * 1000;
	private static final long RECONNECT_DELAY_MAX = 60 * 1000;

	private final AtomicBoolean started = new AtomicBoolean();
	private final Object lock = new Object();
	private final List<ByteBuf> pending = new ArrayList<ByteBuf>();
	private Channel channel;

	/** 只启动一次 */
	boolean markStarted() {
		// Only the first caller gets true.
		return started.compareAndSet(false, true);
	}

	@Override
	public void run() {
		boolean connectedBefore = false;
		long delay = RECONNECT_DELAY;
		while (true) {
			try {
				Channel ch = NettyClient.connect(Constants.CHAT_HOST, Constants.CHAT_PORT);
				// A successful connect resets the backoff to 2 seconds.
				delay = RECONNECT_DELAY;
				// 重连后服务器需要重新登录
				if (connectedBefore && DataCache.getInstance().get("isLogined") != null) {
					// channel is not yet set at this point, so the join frame is queued and goes
					// out with the pending frames below.
					sendRequest.sendJoin();
				}
				// The channel is set and the queue drained under the same lock, so no new
				// sendMessage can write ahead of older queued frames.
				synchronized (lock) {
					channel = ch;
					for (ByteBuf frame : pending) {
						ch.write(frame);
					}
					pending.clear();
					ch.flush();
				}
				connectedBefore = true;
				while (ch.isActive()) {
					// Returns when the channel closes or after 30 seconds, whichever comes first;
					// a heartbeat goes out only when the channel is still open.
					ch.closeFuture().await(HEARTBEAT_INTERVAL);
					if (ch.isActive()) {
						sendMessage(ProtoBasis.eCommand.HEARTBEAT_VALUE, 0, ProtoBasis.Instruction.newBuilder()
								.setCmd(ProtoBasis.eCommand.HEARTBEAT).build().toByteArray());
					}
				}
			} catch (Exception e) {
				Log.w("ClientThread", "chat server " + Constants.CHAT_HOST + ":" + Constants.CHAT_PORT + ": " + e);
			}
			synchronized (lock) {
				channel = null;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// An interrupt ends the thread for good.
				return;
			}
			// Successive waits are 2, 4, 8, 16, 32 seconds, then 60 seconds from then on.
			delay = Math.min(delay * 2, RECONNECT_DELAY_MAX);
		}
	}

	/**
	 * 发送一帧: cmd 为 eCommand 的编号, x 原样带给服务器, body 为 protobuf 数据
	 */
	public void sendMessage(int cmd, long x, byte[] body) {
		// The header is 12 bytes: a 4-byte cmd and an 8-byte x. The pipeline's
		// LengthFieldPrepender adds the length, so a 5-byte body becomes a 17-byte frame and 21
		// bytes on the wire.
		ByteBuf frame = Unpooled.buffer(12 + body.length);
		frame.writeInt(cmd);
		frame.writeLong(x);
		frame.writeBytes(body);
		synchronized (lock) {
			if (channel != null && channel.isActive()) {
				channel.writeAndFlush(frame);
			} else {
				pending.add(frame);
			}
		}
	}
}
