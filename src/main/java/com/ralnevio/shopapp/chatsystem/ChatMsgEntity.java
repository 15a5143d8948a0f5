/*
 * Plain holder for one conversation row, filled field by field through setters. Only time takes
 * part in ordering, and read_count is what the chat screen adds up for its unread badge.
 */
package com.ralnevio.shopapp.chatsystem;

/**
 * 消息列表中的一个会话: user_id 为对方ID(0 为公众频道), 最后一条消息及未读条数
 */
public class ChatMsgEntity implements Comparable<ChatMsgEntity> {

	private long user_id;
	private long from_id;
	private String nick_name;
	private String message;
	private long time;
	private int read_count;
	private int isRead;

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getFrom_id() {
		return from_id;
	}

	public void setFrom_id(long from_id) {
		this.from_id = from_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getRead_count() {
		return read_count;
	}

	public void setRead_count(int read_count) {
		this.read_count = read_count;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/** 最新的会话排在前面 */
	@Override
	public int compareTo(ChatMsgEntity another) {
		// The arguments are swapped against the natural order: a row with time 200 compared to one
		// with 100 gives -1 and sorts first. Long.compare avoids the overflow a subtraction of
		// longs could cause.
		return Long.compare(another.time, time);
	}
}
