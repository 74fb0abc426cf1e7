/*
 * Lays out a grid of app entries, where each item is a one-entry map from label to icon bitmap.
 * getView inflates a cell only when no recycled view is given, sizes it to a third of the grid's
 * width and height, and stores a holder in the view's tag; recycled cells reuse that holder and
 * keep their first size. Binding copies the first map entry into the cell's text and image.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.sais.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用分类中心gridview的 adapter
 */
public class MyAppGridAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, Bitmap>> functions;
    private GridView gridView;

    /**
     * The GridView is kept so that cell sizes can be derived from its size; if it has not been
     * laid out when getView runs, its width and height are 0 and each cell dimension comes out as
     * -1.
     */
    public MyAppGridAdapter(Context context,
                            List<HashMap<String, Bitmap>> functions, GridView mygridView) {
        this.context = context;
        this.functions = functions;
        this.gridView = mygridView;
    }

    @Override
    public int getCount() {
        return this.functions.size();
    }

    @Override
    public Object getItem(int i) {
        return this.functions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            // Example: a grid 900 pixels wide and 600 high gives cells of 299 by 199.
            int w = gridView.getWidth() / 3 - 1;
            int h = gridView.getHeight() / 3 - 1;
            holderView = new HolderView();
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.myapp_gridview_item, null);
            holderView.functionImageView = (ImageView) view
                    .findViewById(R.id.myzone_function_img);
            holderView.functionTextView = (TextView) view
                    .findViewById(R.id.myzone_function_name);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w, h);
            view.setLayoutParams(layoutParams);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        // Only the first entry the iterator yields is shown; for a map with several keys, HashMap
        // order decides which one, and an empty map sets neither text nor image.
        HashMap<String, Bitmap> hashmap = functions.get(i);
        Iterator<Map.Entry<String, Bitmap>> iter = hashmap.entrySet()
                .iterator();
        if (iter.hasNext()) {
            Map.Entry<String, Bitmap> entry = iter.next();
            String key = entry.getKey();
            Bitmap val = entry.getValue();
            holderView.functionTextView.setText(key);
            holderView.functionImageView.setImageBitmap(val);
        }
        return view;
    }

    public class HolderView {
        ImageView functionImageView;
        TextView functionTextView;

    }
}
