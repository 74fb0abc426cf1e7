/*
 * Fills a grid of function cells, each backed by a one-entry map from label to icon bitmap, and
 * shows or hides two divider views per cell by position. Cells are inflated from
 * myzone_gridview_item only when no recycled view arrives, with a holder kept in the view's tag.
 * Both constructors store the list and layout id; only the first also keeps the grid.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.sais.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyzoneGridAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, Bitmap>> functions;
    private GridView gridView;
    private int layoutId;

    public MyzoneGridAdapter(Context context, List<HashMap<String, Bitmap>> functions,
                             GridView mygridView, int layoutId) {
        this.context = context;
        this.functions = functions;
        this.gridView = mygridView;
        this.layoutId = layoutId;
    }

    public MyzoneGridAdapter(Context context, List<HashMap<String, Bitmap>> functions, int layoutId) {
        this.context = context;
        this.functions = functions;
        this.layoutId = layoutId;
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
            holderView = new HolderView();
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.myzone_gridview_item, null);
            holderView.functionImageView = (ImageView) view
                    .findViewById(R.id.myzone_function_img);
            holderView.functionTextView = (TextView) view
                    .findViewById(R.id.myzone_function_name);
            holderView.left = view.findViewById(R.id.myzone_function_left_lin);
            holderView.right = view.findViewById(R.id.myzone_function_right_lin);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }

        // Dividers show on positions 1, 4, 7 and so on: for i = 4, (4 - 1) % 3 is 0. Position 0
        // gives -1 % 3, which is -1 in Java, so its dividers stay hidden. Both branches set
        // visibility because a recycled cell may still carry the previous position's state.
        if ((i - 1) % 3 == 0 || (i - 1) == 0 ) {
            holderView.left.setVisibility(View.VISIBLE);
            holderView.right.setVisibility(View.VISIBLE);
        } else {
            holderView.left.setVisibility(View.GONE);
            holderView.right.setVisibility(View.GONE);
        }

        // With exactly seven items, the last cell (position 6) also gets its right divider; its
        // left one stays gone from the branch above, since 5 % 3 is 2.
        if (functions.size() == 7 && i ==6)
            holderView.right.setVisibility(View.VISIBLE);

        // Only the first entry returned by the map's iterator is bound, and an empty map leaves
        // the cell's text and image as they were.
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
        View left;
        View right;
    }
}
