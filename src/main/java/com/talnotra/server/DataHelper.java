/*
 * Process-wide singleton: the parse methods replace each list whole, and screens read them through
 * getters and lookup helpers. The fields are volatile, so a replacement made on one thread is seen
 * by readers on other threads. onDestroy resets everything to empty lists and null choices.
 */
package com.talnotra.server;

import com.talnotra.sais.bean.Bean;

import java.util.ArrayList;

/**
 * The phone-sales catalogue (suits, plans, unsold numbers) and the current user's choices, shared by
 * the hub and both wizards. The lists are filled on a background thread and replaced whole, never
 * changed in place, so a list handed out stays as it was.
 */
public class DataHelper {

	private static DataHelper sInstance = new DataHelper();

	private volatile ArrayList<JDTSuit> suits = new ArrayList<JDTSuit>();
	private volatile ArrayList<JDTTaoCan> taocans = new ArrayList<JDTTaoCan>();
	private volatile ArrayList<String> telNums = new ArrayList<String>();

	private volatile String userID;
	private volatile JDTUser user;
	private volatile String selectPhone;
	private volatile String selectNum;
	private volatile String selectTC;

	public static DataHelper instance() {
		return sInstance;
	}

	/** Parses a JSON array; an empty or bad body gives an empty list. */
	private static <T> ArrayList<T> parse(String body, Class<T> cls) {
		// Json2ListBean always builds an ArrayList, so the cast holds. A RuntimeException from
		// malformed JSON is caught here, so a bad reply leaves an empty list instead of reaching
		// the caller.
		try {
			return (ArrayList<T>) Bean.Json2ListBean(body, cls);
		} catch (RuntimeException e) {
			return new ArrayList<T>();
		}
	}

	public void parseSuits(String body) {
		suits = parse(body, JDTSuit.class);
	}

	public void parseTaocan(String body) {
		taocans = parse(body, JDTTaoCan.class);
	}

	public void parseTelNums(String body) {
		telNums = parse(body, String.class);
	}

	/** Drops the catalogue and every choice when the hub closes. */
	public void onDestroy() {
		suits = new ArrayList<JDTSuit>();
		taocans = new ArrayList<JDTTaoCan>();
		telNums = new ArrayList<String>();
		userID = null;
		user = null;
		selectPhone = null;
		selectNum = null;
		selectTC = null;
	}

	public ArrayList<JDTSuit> getSuits() {
		return suits;
	}

	public JDTSuit getSuitByID(String id) {
		// Linear search over the current suits; it returns null when no id matches, including
		// while the list is still empty.
		for (JDTSuit suit : suits) {
			if (suit.get_id().equals(id)) {
				return suit;
			}
		}
		return null;
	}

	public JDTTaoCan getTCByID(String id) {
		// Same lookup over the plans; since plan ids are price strings, getTCByID("49") finds the
		// 49 plan.
		for (JDTTaoCan tc : taocans) {
			if (tc.get_id().equals(id)) {
				return tc;
			}
		}
		return null;
	}

	public ArrayList<String> getTelNums() {
		return telNums;
	}

	/** The first two unsold numbers; "" stands in while fewer are known. */
	public String[] getTuijianNum() {
		// The field is read once, so both size checks and both gets see the same list even if
		// parseTelNums replaces it meanwhile; with the single number x the result is {x, ""}.
		ArrayList<String> nums = telNums;
		return new String[] { nums.size() > 0 ? nums.get(0) : "", nums.size() > 1 ? nums.get(1) : "" };
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public JDTUser getUser() {
		return user;
	}

	public void setUser(JDTUser user) {
		this.user = user;
	}

	public String getSelectPhone() {
		return selectPhone;
	}

	public void setSelectPhone(String selectPhone) {
		this.selectPhone = selectPhone;
	}

	public String getSelectNum() {
		return selectNum;
	}

	public void setSelectNum(String selectNum) {
		this.selectNum = selectNum;
	}

	public String getSelectTC() {
		return selectTC;
	}

	public void setSelectTC(String selectTC) {
		this.selectTC = selectTC;
	}
}
