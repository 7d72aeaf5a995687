/*
 * Holder for one goods line still to be evaluated: the order and sale ids it belongs to, plus its
 * title, price, quantity and picture, all as strings.
 */
package com.example.jingying02.entity;

//待评价的商品
public class EvaluateEntity {
	String ordersid;
	String saleid;
	String title;
	String price;
	/**
	 * num and price are text; a line total such as price 12.50 with num 2 giving 25.00 must be
	 * computed by the caller after parsing.
	 */
	String num;
	String pic;

	public void setOrdersid(String ordersid) {
		this.ordersid = ordersid;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
