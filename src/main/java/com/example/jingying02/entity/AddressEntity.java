/*
 * Holds one shipping address as plain string fields with getters and setters. The fields cover the
 * receiver and phone, province, city, district, detail and full address, the default flag and the
 * user id. Being Serializable, the whole object can be put in an Intent extra.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

//收货地址
public class AddressEntity implements Serializable {

	String id;
	String province;
	String city;
	String district;
	String detail_address;
	String uid;
	/**
	 * The default flag is kept as a string, not a boolean.
	 */
	String is_default;
	String receiver;
	String receiver_phone;
	String full_address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetail_address() {
		return detail_address;
	}

	public void setDetail_address(String detail_address) {
		this.detail_address = detail_address;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_phone() {
		return receiver_phone;
	}

	public void setReceiver_phone(String receiver_phone) {
		this.receiver_phone = receiver_phone;
	}

	public String getFull_address() {
		return full_address;
	}

	public void setFull_address(String full_address) {
		this.full_address = full_address;
	}

}
