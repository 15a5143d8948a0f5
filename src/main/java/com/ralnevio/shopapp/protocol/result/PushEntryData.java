package com.ralnevio.shopapp.protocol.result;

import java.io.Serializable;

/** A notification message of msg_getmsg (keys id, content, url, time). */
public class PushEntryData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String content;
	public String url;
	public String date;
}
