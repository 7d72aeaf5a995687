/*
 * Represents a first-level brand category with its list of child entries and a selection flag.
 * Serializing it also serializes the child list, whose element type implements Serializable.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

//品牌馆--一级分类entity
public class BrandEntity implements Serializable {
	String cateid;
	String appico;
	String name;
	
	List<BrandChildEntity> brandChildEntities;

	
	/**
	 * Neither constructor sets this flag, so it starts false; only setSeleted changes it.
	 */
	boolean seleted;
	
	public BrandEntity() {
		super();
	}





	public BrandEntity(String cateid, String appico, String name,
			List<BrandChildEntity> brandChildEntities) {
		super();
		this.cateid = cateid;
		this.appico = appico;
		this.name = name;
		// Stores the caller's list reference as it is, so later changes to that list show through
		// getBrandChildEntities.
		this.brandChildEntities = brandChildEntities;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getAppico() {
		return appico;
	}

	public void setAppico(String appico) {
		this.appico = appico;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BrandChildEntity> getBrandChildEntities() {
		return brandChildEntities;
	}

	public void setBrandChildEntities(List<BrandChildEntity> brandChildEntities) {
		this.brandChildEntities = brandChildEntities;
	}

	public boolean isSeleted() {
		return seleted;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}

}
