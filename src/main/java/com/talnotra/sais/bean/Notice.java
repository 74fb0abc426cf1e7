/*
 * Holds a notice's id, title, content, time, department name and attachment list, mostly
 * read-only; only the content and the file list can be set.
 */
package com.talnotra.sais.bean;

import java.util.ArrayList;
import java.util.List;

public class Notice extends Bean {
	int notice_id;
	String notice_title;
	String notice_content;
	String notice_time;
	String depart_name;
	/**
	 * Starts empty; setFile replaces the whole list rather than adding to it.
	 */
	List<MessageFile> files = new ArrayList<MessageFile>();

	public void setFile(List<MessageFile> file) {
		this.files = file;
	}

	public int getNotice_id() {
		return notice_id;
	}

	public String getNotice_title() {
		return notice_title;
	}

	public String getNotice_time() {
		return notice_time;
	}

	public String getDepart_name() {
		return depart_name;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}

	public List<MessageFile> getFiles() {
		return files;
	}
}
