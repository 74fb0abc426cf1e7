/*
 * Holds one advertisement record as plain fields with getters and setters, extending Bean;
 * getAd_image is the only accessor that changes its value.
 */
package com.talnotra.sais.bean;

public class AD extends Bean {
	int ad_id;
	String ad_image;
	String adurl;
	String ad_title;
	String ad_text;
	String ad_order;
	int ad_user;
	String ad_createtime;
	String ad_imagedata;

	public String getAdurl() {
		return adurl;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public int getAd_id() {
		return ad_id;
	}

	public void setAd_id(int ad_id) {
		this.ad_id = ad_id;
	}

	public String getAd_image() {
		// The stored value is a relative path and the fixed host is added on each read, so a null
		// path yields a string ending in "null" and a full URL would be prefixed twice.
		return "http://news.example/" + ad_image;
	}

	public void setAd_image(String ad_image) {
		this.ad_image = ad_image;
	}

	public String getAd_title() {
		return ad_title;
	}

	public void setAd_title(String ad_title) {
		this.ad_title = ad_title;
	}

	public String getAd_text() {
		return ad_text;
	}

	public void setAd_text(String ad_text) {
		this.ad_text = ad_text;
	}

	public String getAd_order() {
		return ad_order;
	}

	public void setAd_order(String ad_order) {
		this.ad_order = ad_order;
	}

	public int getAd_user() {
		return ad_user;
	}

	public void setAd_user(int ad_user) {
		this.ad_user = ad_user;
	}

	public String getAd_createtime() {
		return ad_createtime;
	}

	public void setAd_createtime(String ad_createtime) {
		this.ad_createtime = ad_createtime;
	}

	public String getAd_imagedata() {
		return ad_imagedata;
	}

	public void setAd_imagedata(String ad_imagedata) {
		this.ad_imagedata = ad_imagedata;
	}
}
