/*
 * One comment with its author, date and text, filled either from a JSON object passed to
 * SoapItem's constructor or by hand through the no-argument constructor and the setters.
 */
package com.ralnevio.shopapp.protocol.result;

import com.ralnevio.shopapp.protocol.base.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

/** A comment: keys userName, date, content. */
public class CommentItem extends SoapItem {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String date;
	private String content;

	public CommentItem() {
	}

	public CommentItem(JSONObject obj) {
		super(obj);
	}

	/**
	 * All three keys are read with getString, so a comment missing any of them throws
	 * JSONException instead of keeping a partial item.
	 */
	@Override
	public void parse(JSONObject obj) throws JSONException {
		userName = obj.getString("userName");
		date = obj.getString("date");
		content = obj.getString("content");
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
