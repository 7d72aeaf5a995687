/*
 * Holds what the user typed on an account form, phone, password and verification code, as strings
 * with no validation.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

//用户输入的账号信息
public class UserEntity implements Serializable {

	String phone;
	String password;
	String vcode;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

}
