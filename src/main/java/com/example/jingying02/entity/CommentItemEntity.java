/*
 * Holder for one activity comment as received: its id, pid, text, writer id, name and avatar,
 * creation time and datediff, all as strings.
 */
package com.example.jingying02.entity;

//活动评论的Entity
public class CommentItemEntity {
	String id;
	String pid;
	String content;
	String uid;
	String uname;
	/**
	 * As a string of seconds it must be parsed and multiplied by 1000 before Java's millisecond
	 * time classes can use it.
	 */
	String creat_time;//秒级时间戳
	String avatar;
	String datediff;

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCreat_time() {
		return creat_time;
	}

	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDatediff(String datediff) {
		this.datediff = datediff;
	}
}
