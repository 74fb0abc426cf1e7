/*
 * Holds one message or activity entry for list and detail views. Many accessors use subscribe_*
 * names over msg_* and channel_* fields, e.g. getSubscribe_info_id reads msg_id and
 * getSubscribe_name reads channel_name. getSubscribe_info_image adds a fixed host to msg_image
 * unless it is empty, and getSubscribe_info_content returns cleaned text through initData, which
 * also posts that text back to replace msg_content.
 */
package com.talnotra.sais.bean;

import android.os.Handler;

import com.talnotra.app.AppContext;
import com.talnotra.utils.UString;

import java.util.ArrayList;

public class Message extends Bean {
	static final int OVER = 20;
	int msg_id;
	int channel_id;
	String channel_name;
	String msg_title;
	String msg_content;
	String msg_fxurl;
	int msg_view;
	String msg_image;
	String depart_name;
	/**
	 * These counters and flags start at 0 when not set.
	 */
	int msg_type = 0;
	String msg_createtime;
	int msg_tjpd = 0;
	int msg_comment;
	String msg_url;
	int msg_praise_type = 0;
	/**
	 * Starts empty and has no setter, so getMessageFile returns this same list.
	 */
	ArrayList<MessageFile> messageFile = new ArrayList<MessageFile>();
	String subscribe_info_uid;
	String activity_data;
	String activity_time;
	String activity_add;
	String activity_desc;
	int activity_messageid;
	int activity_id;

	public int getMsg_tjpd() {
		return msg_tjpd;
	}

	public void setMsg_tjpd(int msg_tjpd) {
		this.msg_tjpd = msg_tjpd;
	}

	public String getMsg_fxurl() {
		return msg_fxurl;
	}

	public void setMsg_fxurl(String msg_fxurl) {
		this.msg_fxurl = msg_fxurl;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public int getActivity_messageid() {
		return activity_messageid;
	}

	public void setActivity_messageid(int activity_messageid) {
		this.activity_messageid = activity_messageid;
	}

	int msg_like_type;

	public String getActivity_data() {
		return activity_data;
	}

	public void setActivity_data(String activity_data) {
		this.activity_data = activity_data;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(String activity_time) {
		this.activity_time = activity_time;
	}

	public String getActivity_add() {
		return activity_add;
	}

	public void setActivity_add(String activity_add) {
		this.activity_add = activity_add;
	}

	public String getActivity_desc() {
		return activity_desc;
	}

	public void setActivity_desc(String activity_desc) {
		this.activity_desc = activity_desc;
	}

	public String getActivityImage() {
		return activityImage;
	}

	public void setActivityImage(String activityImage) {
		this.activityImage = activityImage;
	}

	String activityImage;

	public int getMsg_type() {
		return msg_type;
	}

	/**
	 * Stays 0 until setMsg_isRead changes it.
	 */
	int msg_isRead = 0;

	public int getMsg_isRead() {
		return msg_isRead;
	}

	public void setMsg_isRead(int msg_isRead) {
		this.msg_isRead = msg_isRead;
	}

	public void setMsg_Url(String msg_url) {
		this.msg_url = msg_url;
	}

	public int getMsg_like_type(int subscribe_id, AppContext appContext) {
		return msg_like_type;
	}

	public void setMsg_like_type(int msg_like_type) {
		this.msg_like_type = msg_like_type;
	}

	public int getMsg_praise_type() {
		return msg_praise_type;
	}

	public void setMsg_praise_type(int msg_praise_type) {
		this.msg_praise_type = msg_praise_type;
	}

	int msg_like = 0;
	int msg_praise = 0;

	public void setMsg_like(int msg_like) {
		this.msg_like = msg_like;
	}

	public void setMsg_praise(int msg_praise) {
		this.msg_praise = msg_praise;
	}

	public int getMsg_comment() {
		return msg_comment;
	}

	public int getMsg_like() {
		return msg_like;
	}

	public int getMsg_praise() {
		return msg_praise;
	}

	public String getSubscribe_name() {
		return channel_name;
	}

	public String getMsg_url() {
		return msg_url;
	}

	public void setSubscribe_name(String subscribe_name) {
		this.channel_name = subscribe_name;
	}

	public String getSubscribe_info_image() {
		// Returns "" rather than a bare host when UString.isEmpty reports msg_image empty;
		// otherwise the relative path gets the host prefix.
		return UString.isEmpty(msg_image) ? "" : "http://news.example/"
				+ this.msg_image;
	}

	public void setSubscribe_info_image(String subscribe_info_image) {
		this.msg_image = subscribe_info_image;
	}

	public int getSubscribe_id() {
		return channel_id;
	}

	public void setSubscribe_id(int subscribe_id) {
		this.channel_id = subscribe_id;
	}

	public int getSubscribe_info_id() {
		return msg_id;
	}

	public void setSubscribe_info_id(int subscribe_info_id) {
		this.msg_id = subscribe_info_id;
	}

	public int getSubscribe_info_view() {
		return msg_view;
	}

	public void setSubscribe_info_view(int subscribe_info_view) {
		this.msg_view = subscribe_info_view;
	}

	public String getSubscribe_info_title() {
		return msg_title;
	}

	public void setSubscribe_info_title(String title) {
		this.msg_title = title;
	}

	public String getSubscribe_info_from() {
		return depart_name;
	}

	public String getSubscribe_info_time() {
		return msg_createtime;
	}

	public void setSubscribe_info_time(String createtime) {
		this.msg_createtime = createtime;
	}

	/**
	 * Each call starts a new worker thread, and the value returned is the cleaned text.
	 */
	public String getSubscribe_info_content() {
		// Once the worker's message has been handled, later calls clean the already cleaned text
		// again instead of the original content.
		return initData(msg_content);
	}

	public ArrayList<MessageFile> getMessageFile() {
		return messageFile;
	}

	// Strips HTML from the content and returns it; a worker thread hands the cleaned text
	// back, and it replaces msg_content later.
	private String initData(String msg_contents) {
		// Entities are decoded after tags are stripped, so "&lt;b&gt;" survives as the
		// literal text "<b>". "&nbsp;" is dropped rather than turned into a space, and
		// line breaks are removed, so adjacent lines join with no space.
		final String msgContents = UString.getNoHTMLString(msg_contents, 100)
				.replace("&nbsp;", "").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"")
				.replace("\r", "").replace("\n", "");
		// Only messages with what == 1 change msg_content, and the worker thread always sets that
		// value.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1)
					msg_content = (String) msg.obj;
				super.handleMessage(msg);
			}
		};
		// The thread only posts the finished string; all cleaning has already been done on the
		// calling thread.
		new Thread() {
			@Override
			public void run() {
				android.os.Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = msgContents;
				handler.sendMessage(msg);
			}
		}.start();
		// Returned at once, so the caller has the cleaned text before msg_content is replaced.
		return msgContents;
	}
}
