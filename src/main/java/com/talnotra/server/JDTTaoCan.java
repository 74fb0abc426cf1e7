/*
 * Plan record that Gson fills from the plan list reply; its fields are strings exactly as sent and
 * can only be read through getters, and DataHelper.getTCByID finds one by its id.
 */
package com.talnotra.server;

/**
 * A monthly plan from /edu/telSuit/getList; its id is the price ("49" ... "189").
 */
public class JDTTaoCan {

	private String _id;
	private String callTime;
	private String surfPackage;
	private String wifiTime;
	private String domesticMessage;
	private String domesticColorMessage;

	public String get_id() {
		return _id;
	}

	public String getCallTime() {
		return callTime;
	}

	public String getSurfPackage() {
		return surfPackage;
	}

	public String getWifiTime() {
		return wifiTime;
	}

	public String getDomesticMessage() {
		return domesticMessage;
	}

	public String getDomesticColorMessage() {
		return domesticColorMessage;
	}
}
