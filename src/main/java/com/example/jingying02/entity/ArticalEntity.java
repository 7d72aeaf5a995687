/*
 * Serializable holder for one article, keeping its id, title, picture and link together with a
 * list of PageModule entries; each value is stored and returned exactly as given, with no checks.
 */
package com.example.jingying02.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 文章 (an article of the home page with its images).
 */
public class ArticalEntity implements Serializable {
	private String aid;
	private String title;
	private String pic;
	private String url;
	/**
	 * The setter keeps the caller's list reference and the getter returns that same list, so a
	 * change made through either side is seen by both.
	 */
	private List<PageModule> pageModules;

	public void setAid(String aid) {
		this.aid = aid;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<PageModule> getPageModules() {
		return pageModules;
	}

	public void setPageModules(List<PageModule> pageModules) {
		this.pageModules = pageModules;
	}
}
