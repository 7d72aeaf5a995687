/*
 * Holds the detail of one activity, namely identifier, title, picture, address, fee, content and
 * several date and status texts. Every field is a string, and it is Serializable. No date or fee
 * is parsed or checked, so comparing dates or computing with the fee is left to the caller.
 */
package com.example.jingying02.entity;

import java.io.Serializable;

public class ShowDetalEntity implements Serializable{
	
	//活动详情模块的Entity
		String aid;
		/**
		 * Every field is a String and is null until set, since the no-arg constructor assigns
		 * nothing.
		 */
		String title;
		String pic;
		String address;
		/**
		 * The fee is text, so "0" and an empty string are both possible, and the caller decides
		 * how to treat each.
		 */
		String fee;//费用
		String content;
		String create_time_str;
		String startline_strl;//报名开始
		String deadline_str;//报名截止
		String start_str;//活动开始
		String end_str;//活动结束
		String status_str;//状态
		
		
		public ShowDetalEntity() {
			super();
		}

		
		
		/**
		 * Twelve String parameters, matched only by position, so a swapped pair such as start_str
		 * and end_str still compiles. The order is aid, title, pic, address, fee, content,
		 * create_time_str, startline_strl, deadline_str, start_str, end_str, status_str.
		 */
		public ShowDetalEntity(String aid, String title, String pic,
				String address, String fee, String content,
				String create_time_str, String startline_strl,
				String deadline_str, String start_str, String end_str,
				String status_str) {
			super();
			this.aid = aid;
			this.title = title;
			this.pic = pic;
			this.address = address;
			this.fee = fee;
			this.content = content;
			this.create_time_str = create_time_str;
			this.startline_strl = startline_strl;
			this.deadline_str = deadline_str;
			this.start_str = start_str;
			this.end_str = end_str;
			this.status_str = status_str;
		}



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
		
		public String getAddress() {
			return address;
		}
		
		public void setAddress(String address) {
			this.address = address;
		}

		public String getPic() {
			return pic;
		}
		
		public void setPic(String pic) {
			this.pic = pic;
		}
		
		public String getFee() {
			return fee;
		}
		
		public void setFee(String fee) {
			this.fee = fee;
		}
		
		public String getContent() {
			return content;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
		
		public String getCreate_time_str() {
			return create_time_str;
		}
		
		public void setCreate_time_str(String create_time_str) {
			this.create_time_str = create_time_str;
		}
		
		public String getStartline_strl() {
			return startline_strl;
		}
		
		public void setStartline_strl(String startline_strl) {
			this.startline_strl = startline_strl;
		}
		
		public String getDeadline_str() {
			return deadline_str;
		}
		
		public void setDeadline_str(String deadline_str) {
			this.deadline_str = deadline_str;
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

		/**
		 * These accessors come last, after end_str's, so the accessor order does not follow the
		 * field order.
		 */
		public String getStart_str() {
			return start_str;
		}

		public void setStart_str(String start_str) {
			this.start_str = start_str;
		}
		
		
}
