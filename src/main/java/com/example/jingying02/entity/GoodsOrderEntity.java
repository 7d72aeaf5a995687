/*
 * Serializable holder for one goods line inside an order: ids for the goods, sale, category and
 * shop, the display title and picture, and the price, quantity, money and fare as strings;
 * ShopGoodsEntity groups these lines per shop.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

//订单中的商品
public class GoodsOrderEntity implements Serializable {
	String goodsid;
	String saleid;
	String title;
	String pic;
	String cateid;
	String price;
	String num;
	String local;
	/**
	 * money and fare are stored apart from price and num, and nothing here checks that money
	 * matches price times num, so whoever fills the object decides those values.
	 */
	String money;
	String fare;
	/**
	 * catename and shopname are display names carried alongside cateid and shopid, and are set
	 * independently of them.
	 */
	String catename;
	String shopid;
	String shopname;

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getSaleid() {
		return saleid;
	}

	public void setSaleid(String saleid) {
		this.saleid = saleid;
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

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getFare() {
		return fare;
	}

	public void setFare(String fare) {
		this.fare = fare;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

}
