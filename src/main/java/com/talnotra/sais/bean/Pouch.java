/*
 * Grid cell value that only the constructor sets; afterwards type and files can only be read.
 */
package com.talnotra.sais.bean;

/**
 * 发布消息时的附件格：type 0 添加，1 删除，2 已选的图片（files为本地路径）
 */
public class Pouch {
	int type;
	String files;

	public Pouch(int type, String files) {
		this.type = type;
		this.files = files;
	}

	public int getType() {
		return type;
	}

	public String getFiles() {
		return files;
	}
}
