/*
 * Serializable holder for one advert or image entry: an id, a title, a picture address, an ltype
 * and a link, each stored and returned as given.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

/**
 * 广告/图片项 (an advert or image entry with its link).
 */
public class PageModule implements Serializable {
	private String id;
	private String title;
	private String pic;
	private String ltype;
	/**
	 * Returned as stored; nothing here checks it against ltype.
	 */
	private String link;

	public void setId(String id) {
		this.id = id;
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

	public void setLtype(String ltype) {
		this.ltype = ltype;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
