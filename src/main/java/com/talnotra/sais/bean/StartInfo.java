/*
 * Read-only holder of a version number, text and image, with no setters.
 */
package com.talnotra.sais.bean;

public class StartInfo extends Bean{
	int version;
	String text;
	String image;
	public int getVersion() {
		return version;
	}
	public String getText() {
		return text;
	}
	public String getImage() {
		return image;
	}
	
}
