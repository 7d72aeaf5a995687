/*
 * Holds one collected goods item as plain strings and does no parsing or checking of prices,
 * quantity or days. Because it is Serializable, it can be passed as a single object.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class CollectionEntity implements Serializable {
	
	/**
	 * Kept apart from goodsid, so an entry carries both its own identifier and the goods
	 * identifier.
	 */
	String collectionId;  //id
	String shopid;
	String catedesc;
	/**
	 * Prices stay strings, so arithmetic or ordering needs parsing first. Compared as text, "9.00"
	 * sorts after "12.50" because '9' is greater than '1'.
	 */
	String minprice;
	String restDay;
	String cateid;
	String oldprice;
	String quantity;
	String pic;
	String goodsid;
	String title;
	
	public CollectionEntity() {
		super();
	} 

	/**
	 * All eleven parameters are String, so two arguments passed in the wrong order still compile
	 * without warning. Follow the order shown here, which differs from the order of the getters
	 * below.
	 */
	public CollectionEntity(String collectionId, String shopid,
			String catedesc, String minprice, String restDay, String cateid,
			String oldprice, String quantity, String pic, String goodsid,
			String title) {
		super();
		this.collectionId = collectionId;
		this.shopid = shopid;
		this.catedesc = catedesc;
		this.minprice = minprice;
		this.restDay = restDay;
		this.cateid = cateid;
		this.oldprice = oldprice;
		this.quantity = quantity;
		this.pic = pic;
		this.goodsid = goodsid;
		this.title = title;
	}
	
	

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getMinprice() {
		return minprice;
	}

	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public String getRestDay() {
		return restDay;
	}

	public void setRestDay(String restDay) {
		this.restDay = restDay;
	}

	public String getCatedesc() {
		return catedesc;
	}

	public void setCatedesc(String catedesc) {
		this.catedesc = catedesc;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

}
