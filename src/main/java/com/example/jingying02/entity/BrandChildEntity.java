/*
 * Holds one second-level brand category entry, made of a name, an icon value and a category id,
 * all as strings, and can be serialized as part of a BrandEntity's child list.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class BrandChildEntity implements Serializable {
	String name;
	String appico;
	String cateid;
	
	public BrandChildEntity() {
		super();
	}

	/**
	 * Parameters come in the order name, appico, cateid, unlike BrandEntity's constructor, which
	 * starts with cateid; all three are String, so a swap still compiles.
	 */
	public BrandChildEntity(String name, String appico, String cateid) {
		super();
		this.name = name;
		this.appico = appico;
		this.cateid = cateid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppico() {
		return appico;
	}

	public void setAppico(String appico) {
		this.appico = appico;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

}
