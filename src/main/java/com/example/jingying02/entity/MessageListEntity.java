/*
 * Carries one chat-list row between DatabaseUtil and its callers, with one field for each column
 * of the chat table; it is Serializable, so a row can be passed as a single object.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

/**
 * 聊天消息列表的entity
 */
public class MessageListEntity  implements Serializable{
	/**
	 * The query methods fill this in from the table. Insert does not send it, so a value set
	 * before inserting is ignored and SQLite assigns the key.
	 */
	int _id; // 自动生成id
	String id;
	String fromid; // 消息发送者
	String toid; // 消息接收者
	String from_uname; // 发送者用户名
	String to_uname; // 接收者用户名
	String last_words; // 最新聊天内容
	String last_time; // 最新聊天时间
	String avatar; // 发送者头像
	String toavatar;// 接收者头像
	/**
	 * Stored as TEXT in the table, so updating the count needs parsing and re-formatting: "3" plus
	 * one new message means parsing 3 and writing back "4".
	 */
	String unread_num; // 未读消息数量
	String type; // 消息类型

	public MessageListEntity() {
		super();
	}

	/**
	 * Twelve parameters in table column order, with _id the only int. The rest are String, so
	 * swapping two of them, for example fromid and toid, still compiles.
	 */
	public MessageListEntity(int _id, String id, String fromid, String toid,
			String from_uname, String to_uname, String last_words,
			String last_time, String avatar, String toavatar, String unread_num, String type) {
		super();
		this._id = _id;
		this.id = id;
		this.fromid = fromid;
		this.toid = toid;
		this.from_uname = from_uname;
		this.to_uname = to_uname;
		this.last_words = last_words;
		this.last_time = last_time;
		this.avatar = avatar;
		this.toavatar = toavatar;
		this.unread_num = unread_num;
		this.type =  type;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getFrom_uname() {
		return from_uname;
	}

	public void setFrom_uname(String from_uname) {
		this.from_uname = from_uname;
	}

	public String getTo_uname() {
		return to_uname;
	}

	public void setTo_uname(String to_uname) {
		this.to_uname = to_uname;
	}

	public String getLast_words() {
		return last_words;
	}

	public void setLast_words(String last_words) {
		this.last_words = last_words;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getToavatar() {
		return toavatar;
	}

	public void setToavatar(String toavatar) {
		this.toavatar = toavatar;
	}

	public String getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(String unread_num) {
		this.unread_num = unread_num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
