/*
 * Shows a list of User records as rows, each giving name, phone number and department from the
 * list passed to the constructor. getCount follows the list size, and getView builds each row from
 * the user at that position. No view is reused: every call inflates a fresh row and ignores the
 * convertView handed in.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnotra.sais.R;
import com.talnotra.sais.bean.User;

import java.util.List;

public class AddressBookListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private List<User> users;                                  //将要使用的数据
    private Context context;

    /**
     * Keeps a reference to the given list, so later changes to it appear when the list view
     * redraws; the list must not be null, since getCount calls size on it directly.
     */
    public AddressBookListViewAdapter(Context context, List<User> users) {
        mInflater = LayoutInflater.from(context);
        this.users = users;
        this.context = context;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView = new HolderView();
        convertView = mInflater.inflate(R.layout.addressbook_listviewitem, null);

        holderView.name = (TextView) convertView.findViewById(R.id.addressbook_listviewitem_textview_name);
        holderView.telephone = (TextView) convertView.findViewById(R.id.addressbook_listviewitem_textview_telephone);
        holderView.text = (TextView) convertView.findViewById(R.id.addressbook_listview_textview_text);


        // The row's tag holds the User itself, so code that receives the row view can read the
        // record without looking it up by position.
        convertView.setTag(users.get(position));                       //把数据存入标签
        holderView.name.setText(users.get(position).getName());
        holderView.telephone.setText(users.get(position).getPhoneNum());
        holderView.text.setText(users.get(position).getDepart());
        return convertView;
    }

    private static class HolderView {
        TextView name;
        TextView telephone;
        TextView text;
    }
}
