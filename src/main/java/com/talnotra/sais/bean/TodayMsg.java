/*
 * Holds one activity entry with a title, text, address, time, description, image, date and an
 * integer type. All of them pass through plain getters and setters without checks.
 */
package com.talnotra.sais.bean;

public class TodayMsg extends Bean {

	private String activity_title;
	private String activity_text;
	private String activity_add;
	/**
	 * Time and date are kept as separate strings as given, and nothing here parses or combines
	 * them.
	 */
	private String activity_time;
	private String activity_dec;
	/**
	 * Stored as given: unlike Subscribe.getImage, no base URL is added when it is read.
	 */
	private String activity_image;

	private String activity_date;

	/**
	 * No value is checked here, and it stays 0 until setActivity_type runs.
	 */
	private int activity_type;

	public String getActivity_add() {
		return activity_add;
	}

	public void setActivity_add(String activity_add) {
		this.activity_add = activity_add;
	}

	public String getActivity_date() {
		return activity_date;
	}

	public void setActivity_date(String activity_date) {
		this.activity_date = activity_date;
	}

	public String getActivity_dec() {
		return activity_dec;
	}

	public void setActivity_dec(String activity_dec) {
		this.activity_dec = activity_dec;
	}

	public String getActivity_text() {
		return activity_text;
	}

	public void setActivity_text(String activity_text) {
		this.activity_text = activity_text;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(String activity_time) {
		this.activity_time = activity_time;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public int getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(int activity_type) {
		this.activity_type = activity_type;
	}

	public String getActivity_image() {
		return activity_image;
	}

	public void setActivity_image(String activity_image) {
		this.activity_image = activity_image;
	}

}
