/*
 * Stores a channel record and turns a JSON array of channel objects into a list of them. parse
 * walks the array in order, lets Bean.Json2bean build each Channel from one object and collects
 * the results. The rest of the class is field getters and setters with no logic of their own.
 */
package com.talnotra.sais.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends Bean {
	/**
	 * The ints here are stored as given; the class puts no range or meaning on values such as
	 * channel_check, channel_is_del or channel_order.
	 */
	int channel_id;
	String channel_name;
	String channel_introduction;
	int channel_type;
	String channel_image;
	int channel_group_id;
	int channel_user;
	int channel_num;
	int channel_check;
	int channel_check_user;
	String channel_check_time;
	String channel_check_text;
	int channel_is_del;
	int channel_order;
	String channel_createtime;

	/**
	 * Returns a raw ArrayList holding Channel objects in array order. Any exception, whether from
	 * JSON that is not an array or from Json2bean, is printed and ends the loop, so the result
	 * holds only the channels built before the failure, and bad input gives an empty list rather
	 * than null.
	 */
	public static ArrayList parse(String json) {
		ArrayList<Channel> list_channel = new ArrayList<Channel>();
		try {
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);
				Channel channel = Bean.Json2bean(jsonObject, Channel.class);
				list_channel.add(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_channel;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public String getChannel_introduction() {
		return channel_introduction;
	}

	public void setChannel_introduction(String channel_introduction) {
		this.channel_introduction = channel_introduction;
	}

	public int getChannel_type() {
		return channel_type;
	}

	public void setChannel_type(int channel_type) {
		this.channel_type = channel_type;
	}

	public String getChannel_image() {
		return channel_image;
	}

	public void setChannel_image(String channel_image) {
		this.channel_image = channel_image;
	}

	public int getChannel_group_id() {
		return channel_group_id;
	}

	public void setChannel_group_id(int channel_group_id) {
		this.channel_group_id = channel_group_id;
	}

	public int getChannel_user() {
		return channel_user;
	}

	public void setChannel_user(int channel_user) {
		this.channel_user = channel_user;
	}

	public int getChannel_num() {
		return channel_num;
	}

	public void setChannel_num(int channel_num) {
		this.channel_num = channel_num;
	}

	public int getChannel_check() {
		return channel_check;
	}

	public void setChannel_check(int channel_check) {
		this.channel_check = channel_check;
	}

	public int getChannel_check_user() {
		return channel_check_user;
	}

	public void setChannel_check_user(int channel_check_user) {
		this.channel_check_user = channel_check_user;
	}

	public String getChannel_check_time() {
		return channel_check_time;
	}

	public void setChannel_check_time(String channel_check_time) {
		this.channel_check_time = channel_check_time;
	}

	public String getChannel_check_text() {
		return channel_check_text;
	}

	public void setChannel_check_text(String channel_check_text) {
		this.channel_check_text = channel_check_text;
	}

	public int getChannel_is_del() {
		return channel_is_del;
	}

	public void setChannel_is_del(int channel_is_del) {
		this.channel_is_del = channel_is_del;
	}

	public int getChannel_order() {
		return channel_order;
	}

	public void setChannel_order(int channel_order) {
		this.channel_order = channel_order;
	}

	public String getChannel_createtime() {
		return channel_createtime;
	}

	public void setChannel_createtime(String channel_createtime) {
		this.channel_createtime = channel_createtime;
	}
}
