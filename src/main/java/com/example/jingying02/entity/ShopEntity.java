/*
 * Holder for one shop in the collection list, keeping a row id apart from the shop's own id, along
 * with its name, thumbnail, recommend text and address.
 */
package com.example.jingying02.entity;

//收藏的店铺
public class ShopEntity {

	/**
	 * id and shopid are separate values; of the two, only shopid has a getter.
	 */
	String id;
	String shopid;
	String name;
	String thumb;
	String recommend;
	String address;

	public void setId(String id) {
		this.id = id;
	}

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
