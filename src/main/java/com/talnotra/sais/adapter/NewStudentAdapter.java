/*
 * Lists NewStudent records in rows of three text fields, coloured by each record's isReport flag.
 * getView inflates report_list_item only when no recycled view is given; otherwise it reuses the
 * holder stored in the view's tag. getItem returns the record and getItemId returns the position.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnotra.sais.R;
import com.talnotra.sais.bean.NewStudent;

import java.util.List;

public class NewStudentAdapter extends BaseAdapter {

    private List<NewStudent> newStudents;
    private Context context;

    /**
     * The context is needed both to inflate rows and to read colour resources in getView.
     */
    public NewStudentAdapter(List<NewStudent> newStudents, Context context) {
        this.newStudents = newStudents;
        this.context = context;
    }

    @Override
    public int getCount() {
        return newStudents.size();
    }

    @Override
    public Object getItem(int i) {
        return newStudents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            holderView = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.report_list_item, null);
            holderView.studentname = (TextView) view.findViewById(R.id.studentname);
            holderView.studentsnum = (TextView) view.findViewById(R.id.studentsnum);
            holderView.reporttime = (TextView) view.findViewById(R.id.reporttime);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }


        // Calling equals on the literal keeps a null flag from throwing. "1" selects
        // myzone_titletext_color and "0" selects textcolor; any other value sets no colour, so a
        // recycled row keeps the colour its previous record gave it.
        if ("1".equals(newStudents.get(i).getIsReport())) {
            holderView.studentname.setTextColor(context.getResources().getColor(R.color.myzone_titletext_color));
            holderView.studentsnum.setTextColor(context.getResources().getColor(R.color.myzone_titletext_color));
            holderView.reporttime.setTextColor(context.getResources().getColor(R.color.myzone_titletext_color));
        } else if ("0".equals(newStudents.get(i).getIsReport())) {
            holderView.studentname.setTextColor(context.getResources().getColor(R.color.textcolor));
            holderView.studentsnum.setTextColor(context.getResources().getColor(R.color.textcolor));
            holderView.reporttime.setTextColor(context.getResources().getColor(R.color.textcolor));
        }
        // getXm, getXh and getXb fill the three views in that order, so the view named reporttime
        // shows getXb.
        holderView.studentname.setText(newStudents.get(i).getXm());
        holderView.studentsnum.setText(newStudents.get(i).getXh());
        holderView.reporttime.setText(newStudents.get(i).getXb());

        return view;
    }

    class HolderView {
        TextView studentname;
        TextView studentsnum;
        TextView reporttime;
    }
}
