package com.example.jingying02.entity;

//活动列表模块的Entity
public class ShowEntity {
	String aid;
	String title;
	String pic;
	String address;
	String start_str;//活动开始
	String end_str;//活动结束
	String status_str;//状态

	public String getAid() {
		return aid;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStart_str() {
		return start_str;
	}

	public void setStart_str(String start_str) {
		this.start_str = start_str;
	}

	public String getEnd_str() {
		return end_str;
	}

	public void setEnd_str(String end_str) {
		this.end_str = end_str;
	}

	public String getStatus_str() {
		return status_str;
	}

	public void setStatus_str(String status_str) {
		this.status_str = status_str;
	}
}
