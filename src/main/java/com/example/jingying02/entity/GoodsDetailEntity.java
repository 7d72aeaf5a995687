/*
 * Carries the full detail of one goods item. This includes the identifiers, a list of banner
 * images, pricing and stock values, shop and extra text fields, all held exactly as given. It is
 * Serializable, and bannerImg is the only field that is not a String.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

public class GoodsDetailEntity implements Serializable {
	String goodsid;
	String description;
	String saleid;
	/**
	 * The list reference is kept without copying. With the no-arg constructor it stays null until
	 * setBannerImg is called, so callers that iterate it must handle null.
	 */
	List<String> bannerImg;

	String title; // 商品名称
	String restDay; // 剩余天数
	/**
	 * Quantity, both prices and restDay are strings, so comparing price with oldprice or counting
	 * down days needs parsing by the caller.
	 */
	String quantity;
	String oldprice;
	String price;
	String spec;
	String introduction_href;
	String shop;
	String custome_field;// 自定义字段
	String goumaixuzhi;// 购买须知

	public GoodsDetailEntity() {
		super();
	}

	/**
	 * Fourteen parameters, with bannerImg fourth as the only List; the other thirteen are String,
	 * so transposing two of them still compiles.
	 */
	public GoodsDetailEntity(String goodsid, String description,
			String saleid, List<String> bannerImg, String title,
			String restDay, String quantity, String oldprice, String price,
			String spec, String introduction_href, String shop,
			String custome_field, String goumaixuzhi) {
		super();
		this.goodsid = goodsid;
		this.description = description;
		this.saleid = saleid;
		this.bannerImg = bannerImg;
		this.title = title;
		this.restDay = restDay;
		this.quantity = quantity;
		this.oldprice = oldprice;
		this.price = price;
		this.spec = spec;
		this.introduction_href = introduction_href;
		this.shop = shop;
		this.custome_field = custome_field;
		this.goumaixuzhi = goumaixuzhi;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSaleid() {
		return saleid;
	}

	public void setSaleid(String saleid) {
		this.saleid = saleid;
	}

	public List<String> getBannerImg() {
		return bannerImg;
	}

	public void setBannerImg(List<String> bannerImg) {
		this.bannerImg = bannerImg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRestDay() {
		return restDay;
	}

	public void setRestDay(String restDay) {
		this.restDay = restDay;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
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

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getIntroduction_href() {
		return introduction_href;
	}

	public void setIntroduction_href(String introduction_href) {
		this.introduction_href = introduction_href;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getCustome_field() {
		return custome_field;
	}

	public void setCustome_field(String custome_field) {
		this.custome_field = custome_field;
	}

	public String getGoumaixuzhi() {
		return goumaixuzhi;
	}

	public void setGoumaixuzhi(String goumaixuzhi) {
		this.goumaixuzhi = goumaixuzhi;
	}

}
