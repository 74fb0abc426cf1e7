/*
 * Forms a tree of subscription groups, where each group has an id, a name and a list of child
 * groups of the same type.
 */
package com.talnotra.sais.bean;

import java.util.ArrayList;

public class SubscribeGroup extends Bean{
	int group_id;
	String group_name;
	/**
	 * Starts empty, so a leaf group returns an empty list rather than null.
	 */
	ArrayList<SubscribeGroup> subGroup = new ArrayList<SubscribeGroup>();
	
	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public void setSubGroup(ArrayList<SubscribeGroup> subGroup) {
		this.subGroup = subGroup;
	}
	public int getGroup_id() {
		return group_id;
	}
	public String getGroup_name() {
		return group_name;
	}
	public ArrayList<SubscribeGroup> getSubGroup() {
		return subGroup;
	}
}
