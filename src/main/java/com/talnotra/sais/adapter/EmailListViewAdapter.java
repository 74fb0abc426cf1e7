/*
 * Shows a list of Email records as rows giving sender name, time, title and a text excerpt.
 * getCount tracks the backing list, and getView inflates a new row for every position, ignoring
 * any recycled convertView, then fills its four text views. The holder object is only a local
 * bundle of references and is never stored on the view.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnotra.sais.R;
import com.talnotra.sais.bean.Email;

import java.util.List;

public class EmailListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;
    private List<Email> mEmails;//将要使用的数据

    /**
     * The list is held by reference and must not be null, because getCount calls size on it
     * directly.
     */
    public EmailListViewAdapter(Context context, List<Email> data) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        mEmails = data;
    }

    @Override
    public int getCount() {
        return mEmails.size();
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
        HodlerView hodlerView = new HodlerView();
        convertView = mInflater.inflate(R.layout.ativtiy_emailpage_listviewitem, null);

        hodlerView.inname = (TextView) convertView.findViewById(R.id.email_listviewitem_textview_inname);
        hodlerView.time = (TextView) convertView.findViewById(R.id.email_listviewitem_textview_time);
        hodlerView.theme = (TextView) convertView.findViewById(R.id.email_listviewitem_textview_theme);
        hodlerView.cutout = (TextView) convertView.findViewById(R.id.email_listviewitem_textview_cutout);

        // Tagging the row with its Email lets code that receives the row view reach the record
        // behind it without knowing the position.
        convertView.setTag(mEmails.get(position));                       //把数据存入标签
        hodlerView.inname.setText(mEmails.get(position).getFromName());
        hodlerView.time.setText(mEmails.get(position).getTime());
        hodlerView.theme.setText(mEmails.get(position).getTitle());
        hodlerView.cutout.setText(mEmails.get(position).getText());
        return convertView;
    }

    static class HodlerView {
        TextView inname;
        TextView time;
        TextView theme;
        TextView cutout;
    }
}
