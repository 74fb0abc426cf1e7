/*
 * Holds an outgoing mail's content, sender name and a single MessageFile attachment, with plain
 * getters and setters and no other logic; it extends Bean.
 */
package com.talnotra.sais.bean;

public class OutBoxInfo extends Bean {
	MessageFile file;
	String mail_content;
	String from_name;

	public String getMail_content() {
		return mail_content;
	}

	public void setMail_content(String mail_content) {
		this.mail_content = mail_content;
	}

	public MessageFile getFile() {
		return file;
	}

	public void setFile(MessageFile file) {
		this.file = file;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}
}
