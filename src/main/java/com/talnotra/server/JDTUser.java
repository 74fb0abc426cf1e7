/*
 * Buyer details set once in the constructor and read-only afterwards; toJsonString serialises the
 * object with Gson, using the field names as keys.
 */
package com.talnotra.server;

import com.google.gson.Gson;

/**
 * A buyer's personal details as the form takes them; sent to the service as JSON.
 */
public class JDTUser {

	private String name;
	private String identification;
	private String birth;
	private String addr;
	private String zipCode;
	private String telNo;

	public JDTUser(String name, String identification, String birth, String addr, String zipCode, String telNo) {
		this.name = name;
		this.identification = identification;
		this.birth = birth;
		this.addr = addr;
		this.zipCode = zipCode;
		this.telNo = telNo;
	}

	public String getName() {
		return name;
	}

	public String getIdentification() {
		return identification;
	}

	public String getBirth() {
		return birth;
	}

	public String getAddr() {
		return addr;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getTelNo() {
		return telNo;
	}

	/** {"name":..,"identification":..,"birth":..,"addr":..,"zipCode":..,"telNo":..} */
	public String toJsonString() {
		// By default Gson leaves out null fields, so a detail passed as null is missing from the
		// JSON rather than sent as null.
		return new Gson().toJson(this);
	}
}
