/*
 * Builds a two-level tree of permission entries from JSON and answers lookups against it. parse
 * makes one top-level Power per key and one child per key of its "_mobile" object. The three
 * CheckPowers overloads search depth-first, matching by id, by act string, or by another Power's
 * act.
 */
package com.talnotra.sais.bean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Power extends Bean {
	int id;
	String name;
	String act;

	ArrayList<Power> app = new ArrayList<Power>();
	String keyName;
	int ismobile;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAct() {
		return act;
	}

	public ArrayList<Power> getApp() {
		return app;
	}

	/**
	 * Any exception, such as a missing "_name", "_id" or "_mobile", silently ends parsing; the
	 * entry being built is not added, so only earlier entries are returned.
	 */
	public static ArrayList parse(String json) {
		ArrayList<Power> list_power = new ArrayList<Power>();
		try {
			JSONObject jObject = new JSONObject(json);

			Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				Power power = new Power();
				String key = keys.next();
				JSONObject level1 = jObject.getJSONObject(key);
				power.act = key;
				power.name = level1.getString("_name");
				power.id = level1.getInt("_id");

				JSONObject webObject = level1.getJSONObject("_mobile");
				Iterator<String> webkeys = webObject.keys();
				while (webkeys.hasNext()) {
					String webkey = webkeys.next();
					Power webpower = new Power();
					JSONObject level2 = webObject.getJSONObject(webkey);
					// A child's act joins the parent key and child key, so key "news" with child
					// "edit" gives "news/edit".
					webpower.act = power.act + "/" + webkey;
					webpower.name = level2.getString("_name");
					webpower.id = level2.getInt("_id");
					power.app.add(webpower);
				}

				list_power.add(power);
			}
		} catch (Exception e) {
		}
		return list_power;
	}

	/**
	 * Checks each entry, then its children recursively, stopping at the first match; an empty list
	 * gives false.
	 */
	public static boolean CheckPowers(ArrayList<Power> listPower, int id) {
		boolean result = false;
		for (Power power : listPower) {
			if (power.getId() == id) {
				result = true;
				break;
			} else if (power.getApp() != null && power.getApp().size() > 0
					&& CheckPowers(power.getApp(), id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Entries with a null act are skipped, and a null act argument never matches.
	 */
	public static boolean CheckPowers(ArrayList<Power> listPower, String act) {
		boolean result = false;
		for (Power power : listPower) {
			if ((power.getAct() != null && power.getAct().equals(act))) {
				result = true;
				break;
			} else if (power.getApp() != null && power.getApp().size() > 0
					&& CheckPowers(power.getApp(), act)) {
				result = true;
				break;
			}
		}
		return result;
	}

	// Returns the top-level entry whose act, or one of whose children's act,
	// matches checkPower's act.
	public static Power CheckPowers(ArrayList<Power> listPower,
			final Power checkPower) {
		// checkPower must not be null; the result is always an element of listPower itself, or
		// null when nothing matches.
		for (Power power : listPower) {
			if ((power.getAct() != null && power.getAct().equals(
					checkPower.getAct()))) {
				return power;
			} else if (power.getApp() != null && power.getApp().size() > 0
					&& CheckPowers(power.getApp(), checkPower) != null) {
				return power;
			}
		}
		return null;
	}
}
