/*
 * Plain holder for one balance log row, with every value, the amount and the date included, kept
 * as the string it was given.
 */
package com.example.jingying02.entity;

//余额明细
public class BalanceEntity {

	String logid;
	String type;
	String event;
	/**
	 * money and available are text, so any sum or comparison needs the caller to parse them first
	 * and handle a null or non-numeric value.
	 */
	String money;
	String useid;
	String available;
	String date_time;

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setUseid(String useid) {
		this.useid = useid;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

}
