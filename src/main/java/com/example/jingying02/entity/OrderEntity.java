/*
 * Holds one order for both the order list and the order detail view. It keeps identifiers, status
 * values, amount, payment and delivery fields, and time text as strings, plus a list of per-goods
 * entries. It is Serializable, and nothing in it checks or converts any value. Each field is set
 * either all at once through the long constructor or one at a time through the setters.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

//订单列表Entity(包括订单详情)
public class OrderEntity  implements Serializable{
	String ordersid;
	String trade_no;
	/**
	 * status and status_str are separate fields; nothing here keeps them consistent, so a caller
	 * that changes one must set the other as well.
	 */
	String status;
	String orders;
	
	String status_str;
	/**
	 * The amount is a string, so totals or comparisons need parsing by the caller.
	 */
	String money;
	String payby;
	String evaluation;
	
	String local;
	String logistics;
	String logistics_num;
	String phone;
	
	String create_time;
	String sn;
	String order_msg;
	/**
	 * The list is stored by reference in both the constructor and the setter, so changes to the
	 * caller's list show through the getter; with the no-arg constructor it stays null.
	 */
	List<GoodsOrderEntity> goodsOrderEntities;
	
	public OrderEntity() {
		super();
	}

	/**
	 * Sixteen parameters, with the list last and the other fifteen all String. Arguments are
	 * matched only by position, so a swapped pair such as logistics and logistics_num still
	 * compiles.
	 */
	public OrderEntity(String ordersid, String trade_no, String status,
			String orders, String status_str, String money, String payby,
			String evaluation, String local, String logistics,
			String logistics_num, String phone, String create_time, String sn,
			String order_msg, List<GoodsOrderEntity> goodsOrderEntities) {
		super();
		this.ordersid = ordersid;
		this.trade_no = trade_no;
		this.status = status;
		this.orders = orders;
		this.status_str = status_str;
		this.money = money;
		this.payby = payby;
		this.evaluation = evaluation;
		this.local = local;
		this.logistics = logistics;
		this.logistics_num = logistics_num;
		this.phone = phone;
		this.create_time = create_time;
		this.sn = sn;
		this.order_msg = order_msg;
		this.goodsOrderEntities = goodsOrderEntities;
	}

	public String getOrdersid() {
		return ordersid;
	}

	public void setOrdersid(String ordersid) {
		this.ordersid = ordersid;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getStatus_str() {
		return status_str;
	}

	public void setStatus_str(String status_str) {
		this.status_str = status_str;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPayby() {
		return payby;
	}

	public void setPayby(String payby) {
		this.payby = payby;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getLogistics() {
		return logistics;
	}

	public void setLogistics(String logistics) {
		this.logistics = logistics;
	}

	public String getLogistics_num() {
		return logistics_num;
	}

	public void setLogistics_num(String logistics_num) {
		this.logistics_num = logistics_num;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getOrder_msg() {
		return order_msg;
	}

	public void setOrder_msg(String order_msg) {
		this.order_msg = order_msg;
	}

	public List<GoodsOrderEntity> getGoodsOrderEntities() {
		return goodsOrderEntities;
	}

	public void setGoodsOrderEntities(List<GoodsOrderEntity> goodsOrderEntities) {
		this.goodsOrderEntities = goodsOrderEntities;
	}

}
