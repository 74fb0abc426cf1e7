/*
 * Holds an app entry's title, URL and path for reading; extends Bean, and only the title has a
 * setter.
 */
package com.talnotra.sais.bean;

public class AppInfo extends Bean {
	String app_title;
	String app_and_url;
	String app_and_path;

	public String getApp_title() {
		return app_title;
	}

	public void setApp_title(String app_title) {
		this.app_title = app_title;
	}

	public String getApp_and_url() {
		return app_and_url;
	}

	public String getApp_and_path() {
		return app_and_path;
	}
}
