/*
 * Holds the values returned when an order is paid: an amount, two order identifiers, a url and an
 * integer fare. Everything except fare is kept as a string.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

//支付返回结果
public class PayEntity implements Serializable {
	
	String cur_money;
	String order_id;
	/**
	 * Both order_id and ordersid are kept as separate strings; nothing here relates one to the
	 * other.
	 */
	String ordersid;
	String url;
	
	/**
	 * The only numeric field. It defaults to 0 with the no-arg constructor, and adding it to
	 * cur_money requires parsing cur_money first.
	 */
	int fare;//运费
	
	public PayEntity() {
		super();
	}

	public PayEntity(String cur_money, String order_id, String ordersid,
			String url, int fare) {
		super();
		this.cur_money = cur_money;
		this.order_id = order_id;
		this.ordersid = ordersid;
		this.url = url;
		this.fare = fare;
	}

	public String getCur_money() {
		return cur_money;
	}

	public void setCur_money(String cur_money) {
		this.cur_money = cur_money;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrdersid() {
		return ordersid;
	}

	public void setOrdersid(String ordersid) {
		this.ordersid = ordersid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFare() {
		return fare;
	}

	public void setFare(int fare) {
		this.fare = fare;
	}
	
}
