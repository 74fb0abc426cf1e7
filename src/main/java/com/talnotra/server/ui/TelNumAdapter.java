/*
 * Grid adapter over its own copy of a number list, with at most one highlighted cell, given by
 * selectPos. updateData swaps in a new copy and updateSelectPos moves the highlight, and each
 * redraws the grid; -1 means no cell is highlighted.
 */
package com.talnotra.server.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnotra.sais.R;

import java.util.ArrayList;

/**
 * Grid of phone numbers; the picked cell shows bg_selected, the others bg_unselected.
 */
public class TelNumAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mData;
	/**
	 * This is a position, not a number, so after updateData the highlight stays on the same cell
	 * even if a different number now sits there.
	 */
	private int selectPos = -1;

	public TelNumAdapter(Context context, ArrayList<String> data) {
		mInflater = LayoutInflater.from(context);
		updateData(data);
	}

	/** Keeps a copy, since callers may pass the very list they keep filtering. */
	public void updateData(ArrayList<String> newData) {
		mData = newData == null ? new ArrayList<String>() : new ArrayList<String>(newData);
		notifyDataSetChanged();
	}

	public void updateSelectPos(int position) {
		selectPos = position;
		notifyDataSetChanged();
	}

	public void clearSelectPos() {
		updateSelectPos(-1);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_tel_num, parent, false);
		}
		// This cast holds only while the root of view_tel_num is a TextView.
		TextView num = (TextView) convertView;
		num.setText(mData.get(position));
		num.setBackgroundResource(position == selectPos ? R.drawable.bg_selected : R.drawable.bg_unselected);
		return convertView;
	}
}
