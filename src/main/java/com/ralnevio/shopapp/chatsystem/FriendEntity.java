/*
 * Plain Serializable value for one chat user, filled through setters and passed whole between
 * screens as an Intent extra. It has no behaviour, and its creator sets fromfriend rather than
 * deriving it from the other fields.
 */
package com.ralnevio.shopapp.chatsystem;

import java.io.Serializable;

/**
 * 聊天系统中的用户(好友列表、名片)
 */
public class FriendEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String headImage;
	private String name;
	private String address;
	private String phoneNumber;
	/**
	 * sex is plain text, so a caller comparing it must use the exact string its creator stored.
	 */
	private String sex;
	/** true: 已是好友(名片上显示"聊天"), false: 显示"加为好友" */
	private boolean fromfriend;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isFromfriend() {
		return fromfriend;
	}

	public void setFromfriend(boolean fromfriend) {
		this.fromfriend = fromfriend;
	}
}
