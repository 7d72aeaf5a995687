/*
 * Groups the order lines of one shop on the order confirmation screen: the shop id and name, the
 * buyer's message, the chosen date and the GoodsOrderEntity list for that shop.
 */
package com.example.jingying02.entity;

import java.util.List;

//确认订单中一个店铺的商品、留言和到店时间
public class ShopGoodsEntity {
	String shopid;
	String name;
	String message;
	String date;
	/**
	 * Held by reference and null until setGoodsOrderEntities is called, so readers must check
	 * before iterating.
	 */
	List<GoodsOrderEntity> goodsOrderEntities;

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<GoodsOrderEntity> getGoodsOrderEntities() {
		return goodsOrderEntities;
	}

	public void setGoodsOrderEntities(List<GoodsOrderEntity> goodsOrderEntities) {
		this.goodsOrderEntities = goodsOrderEntities;
	}

}
