/*
 * Serializable holder for the user data from a third-party login, readable only through its
 * getters.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

//第三方登录(QQ/微信)得到的用户信息
public class ThirdLoginEntity implements Serializable {

	String icon;
	String userid;// openid
	String wxname;
	String source;// 1:QQ 3:微信

	/**
	 * With no setters, an object built this way keeps every field null, and all getters return
	 * null.
	 */
	public ThirdLoginEntity() {
		super();
	}

	public ThirdLoginEntity(String token, String gender, String icon,
			String userid, String wxname, String source) {
		super();
		this.icon = icon;
		this.userid = userid;
		this.wxname = wxname;
		this.source = source;
	}

	public String getIcon() {
		return icon;
	}

	public String getUserid() {
		return userid;
	}

	public String getWxname() {
		return wxname;
	}

	public String getSource() {
		return source;
	}

}
