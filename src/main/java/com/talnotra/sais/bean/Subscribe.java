/*
 * Describes one subscription channel: id, name, image, introduction, web address, latest message,
 * type and subscriber count. Its getters and setters often use names that differ from the fields.
 */
package com.talnotra.sais.bean;

public class Subscribe extends Bean {
	int channel_id;
	String channel_name;
	String channel_image;
	String channel_introduction;
	String channel_url;
	Message lastmesg;
	int type;
	int channel_num;
	String indexStr;

	public String getIndexStr() {
		return indexStr;
	}

	public void setIndexStr(String indexStr) {
		this.indexStr = indexStr;
	}

	public Message getLastmesg() {
		return lastmesg;
	}

	public void setLastmesg(Message lastmesg) {
		this.lastmesg = lastmesg;
	}

	public String getChannel_introduction() {
		return channel_introduction;
	}

	public void setChannel_introduction(String channel_introduction) {
		this.channel_introduction = channel_introduction;
	}

	public String getWebUrl() {
		return channel_url;
	}

	public void setWebUrl(String webUrl) {
		this.channel_url = webUrl;
	}

	public int getSubscribe_numb() {
		return channel_num;
	}

	public int getId() {
		return channel_id;
	}

	public void setId(int id) {
		this.channel_id = id;
	}

	public String getName() {
		return channel_name;
	}

	public void setName(String name) {
		this.channel_name = name;
	}

	public String getImage() {
		return Urls.BASE_USRL + channel_image;
	}

	public void setImage(String image) {
		this.channel_image = image;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
