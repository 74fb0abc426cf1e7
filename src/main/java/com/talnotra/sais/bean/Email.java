/*
 * Holds a mail with its sender, title, body, time, read flag, attachments and a list of users, and
 * builds one from a JSON string. parse maps the top-level fields through Bean.Json2bean, then
 * reads the "file" array into MessageFile objects and the "form" array into User objects. The
 * accessors use short names for the mail fields, such as setRead writing inbox_state and getFromId
 * reading user_id.
 */
package com.talnotra.sais.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Email extends Bean {

	int mail_id;
	String mail_title;
	String mail_content;
	String mail_time;
	String mail_sendername;
	int user_id;
	boolean inbox_state;
	/**
	 * Both lists start empty so parse can append to them.
	 */
	List<MessageFile> files = new ArrayList<MessageFile>();
	List<User> users = new ArrayList<User>();

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public void setId(int id) {
		mail_id = id;
	}

	public void setFromId(int fromId) {
		user_id = fromId;
	}

	public void setFromName(String fromName) {
		mail_sendername = fromName;
	}

	public void setTitle(String title) {
		mail_title = title;
	}

	public void setText(String text) {
		mail_content = text;
	}

	public void setTime(String time) {
		mail_time = time;
	}

	public void setRead(boolean isRead) {
		inbox_state = isRead;
	}

	public void setFiles(List<MessageFile> files) {
		this.files = files;
	}

	public int getId() {
		return mail_id;
	}

	public int getFromId() {
		return user_id;
	}

	public String getFromName() {
		return mail_sendername;
	}

	public String getTitle() {
		return mail_title;
	}

	public String getText() {
		return mail_content;
	}

	public String getTime() {
		return mail_time;
	}

	public boolean isRead() {
		return inbox_state;
	}

	public List<MessageFile> getFiles() {
		return files;
	}

	public static Email parse(String json) {
		Email email = new Email();

		// Steps run in order and any exception stops the rest: a Json2bean failure leaves the
		// blank Email, and a missing "file" array leaves the mail fields set but no files or
		// users.
		try {
			email = Bean.Json2bean(json, Email.class);

			JSONArray file = new JSONObject(json).getJSONArray("file");
			for (int i = 0; i < file.length(); i++) {
				MessageFile mf = Bean.Json2bean(file.get(i).toString(),
						MessageFile.class);
				email.getFiles().add(mf);
			}

			JSONArray user = new JSONObject(json).getJSONArray("form");
			for (int i = 0; i < user.length(); i++) {
				User us = Bean.Json2bean(user.get(i).toString(), User.class);
				email.getUsers().add(us);
			}

			return email;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return email;
	}
}
