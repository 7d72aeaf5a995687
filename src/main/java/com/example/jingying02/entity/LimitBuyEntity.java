/*
 * Serializable holder for one flash-sale item: the goods and shop it belongs to, its status and
 * time values, stock and limit settings, display title, prices, picture and description, all as
 * strings, plus an integer perc. Every value is stored exactly as set, and no field is checked
 * against another.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

/**
 * 限时抢购商品 (a flash-sale item of one day).
 */
public class LimitBuyEntity implements Serializable {
	private String gid;
	private String goodsid;
	private String shopid;
	private String status;
	/**
	 * pub_time, start_time and end_time are plain strings; any countdown or comparison must parse
	 * them, and no order between start and end is enforced.
	 */
	private String pub_time;
	private String start_time;
	private String end_time;
	/**
	 * quantity is text; code reading it must parse it and handle a null or non-numeric value
	 * itself.
	 */
	private String quantity;
	private String init_sell;
	private String auto_end;
	private String preferential;
	private String mode;
	private String limit;
	private String sale_status;
	private String title;
	private String oldprice;
	private String price;
	private String pic;
	private String description;
	/**
	 * perc is the only numeric field; as an int it reads 0 until setPerc is called.
	 */
	private int perc;

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setInit_sell(String init_sell) {
		this.init_sell = init_sell;
	}

	public void setAuto_end(String auto_end) {
		this.auto_end = auto_end;
	}

	public void setPreferential(String preferential) {
		this.preferential = preferential;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getSale_status() {
		return sale_status;
	}

	public void setSale_status(String sale_status) {
		this.sale_status = sale_status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOldprice() {
		return oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPerc() {
		return perc;
	}

	public void setPerc(int perc) {
		this.perc = perc;
	}
}
