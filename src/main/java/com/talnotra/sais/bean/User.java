/*
 * Holds a user's profile, the channels and subscriptions tied to that user, and a nested list of
 * further users. getImage derives a default avatar address when none is stored.
 */
package com.talnotra.sais.bean;

import java.util.ArrayList;

public class User extends Bean{
	String depart_name;
	String user_image;
	String num;
	ArrayList<Channel> channels = new ArrayList<Channel>();
	ArrayList<Subscribe> subscribes = new ArrayList<Subscribe>();
	String user_name;
	int user_id;
	int user_type;
	String user_phone;
	String jzg_dzxx;
	String yxsq;
	ArrayList<User> user_list = new ArrayList<User>();
		
	
	public String getYxsq() {
		return yxsq;
	}

	public void setYxsq(String yxsq) {
		this.yxsq = yxsq;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
	
	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<Channel> channels) {
		this.channels = channels;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public void setUser_list(ArrayList<User> user_list){
		this.user_list = user_list;
	}
	
	public ArrayList<User> getUser_list(){
		return user_list;
	}
	
	/**
	 * Returns the same field as getUser_phone, just as getDepart and getDepart_name both return
	 * depart_name.
	 */
	public String getPhoneNum(){
		return user_phone;
	}
	
	public String getDepart() {
		return depart_name;
	}

	public ArrayList<Subscribe> getSubscribes() {
		return subscribes;
	}

	public String getDepart_name() {
		return depart_name;
	}

	public void setDepart_name(String depart) {
		this.depart_name = depart;
	}

	/**
	 * 获取学号或者工号
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getId() {
		return user_id;
	}

	public void setId(int id) {
		this.user_id = id;
	}

	public String getName() {
		return user_name;
	}

	public void setName(String name) {
		this.user_name = name;
	}

	/**
	 * A null or empty user_image is replaced, and the replacement is kept, by a path built from
	 * user_id. For example, 123456 gives folder 123456/10000 = 12, so the path is
	 * upload/3q/12/123456.jpg under BASE_USRL plus a time query. Every return then appends another
	 * question mark and the current milliseconds, so the result changes from call to call as time
	 * passes.
	 */
	public String getImage() {
		if(user_image==null||user_image.equals(""))
			user_image= Urls.BASE_USRL+"upload/3q/"+user_id/10000+"/"+user_id+".jpg?"+System.currentTimeMillis();
		return user_image+"?"+System.currentTimeMillis();
	}

	public void setImage(String image) {
		this.user_image = image;
	}
}
