/*
 * Holds one comment with its author, text, time, avatar path and a list of Reply objects. Several
 * accessors carry names that differ from the fields they touch: the subscribe_info_id pair works
 * on comment_msg, userid on comment_user, content on comment_text and time on comment_createtime.
 */
package com.talnotra.sais.bean;

import java.util.ArrayList;
import java.util.List;

public class Comment extends Bean {

	private int comment_id;
	private int comment_msg;
	private String comment_username;
	private int comment_user;
	private String comment_text;
	private String comment_createtime;
	private String comment_userimg;
	/**
	 * Starts as an empty list, so getComment_replys returns non-null unless a null list is set.
	 */
	private List<Reply> comment_replys = new ArrayList<Reply>();

	public int getComment_id() {
		return comment_id;
	}

	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}

	public int getSubscribe_info_id() {
		return comment_msg;
	}

	public void setSubscribe_info_id(int subscribe_info_id) {
		this.comment_msg = subscribe_info_id;
	}

	public String getComment_username() {
		return comment_username;
	}

	public void setComment_username(String comment_username) {
		this.comment_username = comment_username;
	}

	public int getComment_userid() {
		return comment_user;
	}

	public void setComment_userid(int comment_userid) {
		this.comment_user = comment_userid;
	}

	public String getComment_content() {
		return comment_text;
	}

	public void setComment_content(String comment_content) {
		this.comment_text = comment_content;
	}

	public String getComment_time() {
		return comment_createtime;
	}

	public void setComment_time(String comment_time) {
		this.comment_createtime = comment_time;
	}

	public String getComment_userimg() {
		// Adds the fixed host in front of the stored relative path on each read.
		return "http://news.example/" + comment_userimg;
	}

	public void setComment_userimg(String comment_userimg) {
		this.comment_userimg = comment_userimg;
	}

	public List<Reply> getComment_replys() {
		return comment_replys;
	}

	public void setComment_replys(List<Reply> comment_replys) {
		this.comment_replys = comment_replys;
	}

	/**
	 * Returns "" when userid is 0; otherwise the path is built from this comment's own
	 * comment_user, not from the argument, grouped by id / 10000, so user 123456 gives folder 12
	 * and file 123456.jpg.
	 */
	public String getImage(int userid) {
		String user_image = "";
		if (userid != 0) {
			user_image = "http://news.example/upload/3q/"
					+ (getComment_userid() / 10000) + "/" + getComment_userid()
					+ ".jpg";
		}
		return user_image;
	}
}
