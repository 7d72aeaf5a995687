package com.example.jingying02.entity;

//商品分类的Entity
public class CategoryEntity {
	String name;
	String cateid;

	public void setName(String name) {
		this.name = name;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
}
