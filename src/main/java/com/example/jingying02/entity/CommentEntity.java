/*
 * Serializable holder for one goods comment: its id, a ready-made time string, the text, a list of
 * picture addresses and the writer's nickname and avatar.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品评价 (a goods comment, or a reply to one).
 */
public class CommentEntity implements Serializable {
	private String cid;
	/**
	 * timeStr is stored as display text; nothing here parses or formats it.
	 */
	private String timeStr;
	private String content;
	/**
	 * Stored by reference; it is null until setPics is called, so readers must check before
	 * iterating.
	 */
	private List<String> pics;
	private String nickname;
	private String avatar;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
