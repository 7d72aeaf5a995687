/*
 * Serializable goods card with id, title, picture, current and old price, sell and shop id, all
 * text; being Serializable lets a list of these travel in a Bundle, as MyPagerFragment does with
 * its "goods" argument.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

/**
 * 商品 (goods card of the feeds, lists and recommendations).
 */
public class GoodsEntity implements Serializable {
	private String goodsid;
	private String title;
	private String pic;
	private String price;
	/**
	 * oldprice is kept beside price so a card can show both; no relation between the two is
	 * enforced here.
	 */
	private String oldprice;
	private String sell;
	private String shopid;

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

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public void setSell(String sell) {
		this.sell = sell;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
}
