/*
 * Holder for the logged-in user's id, nickname, phone, avatar, appSecret and bound account names;
 * MeFragment decodes it to show the name, phone and avatar.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

//登录用户的信息，序列化后Base64存入首选项userInfo的product
public class UserInfoEntity implements Serializable {

	/**
	 * No serialVersionUID is declared, so changing fields or their types changes the serialized
	 * form; an older stored copy then fails to decode, and MeFragment falls back to the logged-out
	 * view.
	 */
	int id;
	String nickname;
	String phone;
	String avatar;
	String appSecret;
	String wcname;// 绑定的微信昵称
	String qqname;// 绑定的QQ昵称

	public void setId(int id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setWcname(String wcname) {
		this.wcname = wcname;
	}

	public void setQqname(String qqname) {
		this.qqname = qqname;
	}

}
