package com.ralnevio.shopapp.view.ecommerce.item;

import java.io.Serializable;

/**
 * 回复: one reply to a post.
 */
public class ReplyBBSEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private long userId;//回复人id
	private String headImage;//回复人头像地址
	private String from;//回复人
	/**
	 * Seconds, like ForumBBSEntity.time.
	 */
	private long time;//回复时间
	private String content;//回复内容

	public ReplyBBSEntity() {
	}

	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
