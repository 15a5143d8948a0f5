/*
 * Holds one forum post as a serializable value object. It carries the author id and avatar, the
 * post id, sender, time, text, view and like counts, replies, image and thumbnail URL lists, and
 * two flags for whether this user has already liked or viewed it. Being Serializable lets the
 * whole post, replies included, travel in an Intent extra. Java serialization only works if the
 * assigned lists and their elements are serializable too.
 */
package com.ralnevio.shopapp.view.ecommerce.item;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子
 * 
 */
public class ForumBBSEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private long userId;//用户id
	private long messageId;//帖子id
	private String headImage;//用户头像地址
	private String from;//发布人
	/**
	 * Seconds, not milliseconds: the detail screen multiplies it by 1000 before formatting, and
	 * stamps new replies with currentTimeMillis()/1000.
	 */
	private long time;//发布时间
	private String content;//发布内容
	private long scan;//浏览数目
	private long zhan;//点赞数目
	
	private List<ReplyBBSEntity> replyList;//回复列表
	private List<String> imageurlList;
	private List<String> thbImageurlList;
	
	/**
	 * Checked before zhan is incremented on the detail screen, so a like is counted at most once
	 * per post instance.
	 */
	private boolean hasZhan;//是否已点赞
	/**
	 * Same role for scan: the view counter is raised only while this is false, and then it is set.
	 */
	private boolean hasScan;//是否已浏览过
	
	public ForumBBSEntity() {
	}
	
	
	
	/**
	 * Stores every argument as given, and the lists are kept by reference, so later changes the
	 * caller makes to them show up in this post.
	 */
	public ForumBBSEntity(long userId, long messageId, String headImage,
			String from, long time, String content, long scan, long zhan,
			List<ReplyBBSEntity> replyList, List<String> imageurlList,
			List<String> thbImageurlList, boolean hasZhan,
			boolean hasScan) {
		super();
		this.userId = userId;
		this.messageId = messageId;
		this.headImage = headImage;
		this.from = from;
		this.time = time;
		this.content = content;
		this.scan = scan;
		this.zhan = zhan;
		this.replyList = replyList;
		this.imageurlList = imageurlList;
		this.thbImageurlList = thbImageurlList;
		this.hasZhan = hasZhan;
		this.hasScan = hasScan;
	}



	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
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
	public long getScan() {
		return scan;
	}
	public void setScan(long scan) {
		this.scan = scan;
	}
	public long getZhan() {
		return zhan;
	}
	public void setZhan(long zhan) {
		this.zhan = zhan;
	}
	/**
	 * Returns the stored list itself, not a copy; the detail screen also replaces it with its own
	 * LinkedList after a reply.
	 */
	public List<ReplyBBSEntity> getReplyList() {
		return replyList;
	}
	public void setReplyList(List<ReplyBBSEntity> replyList) {
		this.replyList = replyList;
	}
	public long getMessageId() {
		return messageId;
	}
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	public List<String> getImageurlList() {
		return imageurlList;
	}
	public void setImageurlList(List<String> imageurlList) {
		this.imageurlList = imageurlList;
	}
	
	public List<String> getThbImageurlList() {
		return thbImageurlList;
	}
	public void setThbImageurlList(List<String> thbImageurlList) {
		this.thbImageurlList = thbImageurlList;
	}
	public boolean isHasZhan() {
		return hasZhan;
	}
	public void setHasZhan(boolean hasZhan) {
		this.hasZhan = hasZhan;
	}
	public boolean isHasScan() {
		return hasScan;
	}
	public void setHasScan(boolean hasScan) {
		this.hasScan = hasScan;
	}



	

}
