/*
 * Base entity with a code field, plus static Gson helpers that turn JSON text, JSONObjects or JSON
 * elements into one bean or a list of beans.
 */
package com.talnotra.sais.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有实体类的基类，JSON的键对应字段名
 */
public class Bean implements Serializable {
	int code;

	public int getCode() {
		return code;
	}

	public static <T> T Json2bean(String json, Class<T> cls) {
		// Blank text and the literal text null both give null without calling Gson.
		if (json == null || json.trim().length() == 0 || json.trim().equals("null"))
			return null;
		return new Gson().fromJson(json.trim(), cls);
	}

	public static <T> T Json2bean(JSONObject json, Class<T> cls) {
		return json == null ? null : Json2bean(json.toString(), cls);
	}

	public static <T> List<T> Json2ListBean(String json, Class<T> cls) {
		if (json == null || json.trim().length() == 0)
			return new ArrayList<T>();
		return Json2ListBean(JsonParser.parseString(json.trim()), cls);
	}

	public static <T> List<T> Json2ListBean(JsonElement json, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		// Anything that is not a JSON array, including a single object, gives an empty list; each
		// array element is mapped with the same Gson instance.
		if (json == null || !json.isJsonArray())
			return list;
		Gson gson = new Gson();
		for (JsonElement e : json.getAsJsonArray())
			list.add(gson.fromJson(e, cls));
		return list;
	}
}
