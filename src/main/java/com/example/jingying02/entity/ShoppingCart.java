/*
 * Serializable cart line holding goods, sale and shop ids, title, picture, price, count and type
 * as strings, plus a boolean choosed flag.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

//购物车商品
public class ShoppingCart implements Serializable {
	String goodsid;
	String title;
	String pic;
	String price;
	/**
	 * count and price are strings; a line total such as price 9.90 with count 3 giving 29.70 needs
	 * parsing by the caller.
	 */
	String count;
	String saleid;
	String type;
	String shopid;
	/**
	 * Starts false until setChoosed(true) is called; isChoosed follows the bean naming for a
	 * boolean getter.
	 */
	boolean choosed;

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSaleid() {
		return saleid;
	}

	public void setSaleid(String saleid) {
		this.saleid = saleid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

}
