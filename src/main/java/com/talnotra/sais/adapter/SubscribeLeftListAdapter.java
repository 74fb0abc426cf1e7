/*
 * List adapter over a caller-owned list of SubscribeGroup, with one row per group showing its name
 * and the group id as the row id. The list is kept by reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnotra.sais.R;
import com.talnotra.sais.bean.SubscribeGroup;

import java.util.ArrayList;

/**
 * 订阅管理中分类弹窗的列表，每行一个子分类的名称
 */
public class SubscribeLeftListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SubscribeGroup> groups;

	public SubscribeLeftListAdapter(Context context, ArrayList<SubscribeGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item-click listeners receive the group's id here, not the row position.
		return groups.get(position).getGroup_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only their text is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_left_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.subscribe_left_item_name);
		name.setText(groups.get(position).getGroup_name());
		return convertView;
	}
}
