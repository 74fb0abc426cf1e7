/*
 * Holds an attachment's id and name; getUrl rebuilds the download address from Urls.APPURL and
 * file_id on every call, replacing anything setUrl stored.
 */
package com.talnotra.sais.bean;

public class MessageFile implements java.io.Serializable {
	long file_id;
	String file_name;
	String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return file_name;
	}

	public long getFile_id() {
		return file_id;
	}

	public String getUrl() {
		url = Urls.APPURL + "?act=downloadfile&fileid=" + file_id;
		return url;
	}
}
