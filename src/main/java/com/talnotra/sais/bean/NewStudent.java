/*
 * Student registration record that Gson fills from JSON whose keys match the field names; it
 * exposes getters only, and its code field comes from Bean.
 */
package com.talnotra.sais.bean;

/**
 * 新生报到信息
 */
public class NewStudent extends Bean {
	String xm;
	String xb;
	String sfzh;
	String isReport;
	String zp;
	String tzsbh;
	String xh;
	String yx;
	String zy;
	String qs;

	public String getXm() {
		return xm;
	}

	public String getXb() {
		return xb;
	}

	public String getSfzh() {
		return sfzh;
	}

	public String getIsReport() {
		return isReport;
	}

	public String getZp() {
		return zp;
	}

	public String getTzsbh() {
		return tzsbh;
	}

	public String getXh() {
		return xh;
	}

	public String getYx() {
		return yx;
	}

	public String getZy() {
		return zy;
	}

	public String getQs() {
		return qs;
	}
}
