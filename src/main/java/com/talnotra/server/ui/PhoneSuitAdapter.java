/*
 * Binds a list of phone suits to card views, each showing an image, name, price, struck-through
 * old price, extra info, a Next button and a row of color choices. getView reuses cards through a
 * Holder stored in the view tag and rebuilds the color row on every bind. Picking a color records
 * it on the suit and moves a single highlight that the whole adapter shares. Next stores the suit
 * id in DataHelper and then calls the activity's selectPhoneNext.
 */
package com.talnotra.server.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.talnotra.sais.R;
import com.talnotra.server.DataHelper;
import com.talnotra.server.GoujiActivity;
import com.talnotra.server.JDTSuit;

import java.util.ArrayList;
import java.util.List;

public class PhoneSuitAdapter extends BaseAdapter{
    
    /**
     * Holds the one color label currently highlighted across the whole list, not per row. Picking
     * a color in any card therefore clears the highlight of the previous pick, wherever it was.
     */
    private View selectedColor = null;
    
    private LayoutInflater mInflater;
    private GoujiActivity mActivity;
    private List<JDTSuit> mData;

    public PhoneSuitAdapter(GoujiActivity activity, List<JDTSuit> data) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
        // reference, not copied.
        if (data == null) {
            mData = new ArrayList<JDTSuit>();
        } else {
            mData = data;
        }
    }
    
    public void updateData(List<JDTSuit> newData) {
        // Null input is ignored. Otherwise the new items are copied into a fresh list that
        // replaces the current one.
        if (newData != null) {
            // 刷新数据
            ArrayList<JDTSuit> dataSet = new ArrayList<JDTSuit>();
            for (JDTSuit data : newData) {
                dataSet.add(data);
            }
            mData = dataSet;
            this.notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public JDTSuit getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }
    
    /**
     * Caches a card's child views so that findViewById runs only when a card is first inflated,
     * not on each recycle.
     */
    public class Holder {
        public ImageView phone_pic;
        public TextView pc_info;
        public TextView pc_price;
        public TextView pc_price2;
        public TextView pc_backup_info;
        public TableLayout jdt_phone_color_l;
        public TableRow jdt_phone_color_r;
        public Button pc_next;

        public Holder(View convertView) {
            this.phone_pic = (ImageView) convertView.findViewById(R.id.phone_pic);
            this.pc_info = (TextView) convertView.findViewById(R.id.pc_info);
            this.pc_price = (TextView) convertView.findViewById(R.id.pc_price);
            this.pc_price2 = (TextView) convertView.findViewById(R.id.pc_price2);
            this.pc_backup_info = (TextView) convertView.findViewById(R.id.pc_backup_info);
            this.jdt_phone_color_l = (TableLayout) convertView.findViewById(R.id.jdt_phone_color_l);
            this.jdt_phone_color_r = (TableRow) convertView.findViewById(R.id.jdt_phone_color_r);
            this.pc_next = (Button) convertView.findViewById(R.id.pc_next);            
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // New cards are inflated without a parent and get a Holder as their tag. Recycled cards
        // reuse the Holder already stored in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_phone_card, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Context context = convertView.getContext();
        
        final JDTSuit suit = mData.get(position);
        
        ImageLoader.getInstance().displayImage(suit.getImgUrl(), holder.phone_pic, imageOptions());

        holder.pc_info.setText(suit.getSuitName());
        holder.pc_price.setText("￥" + suit.getPrice());
        
        String oldPrice = "营业厅价: " + suit.getOldprice();
        SpannableString sp = new SpannableString(oldPrice);
        // The strike starts after the last space, so only the price is struck and the label is
        // not. It runs to the end. For "营业厅价: 1999" the span is 6..10, covering "1999". A price
        // containing a space would move the start.
        sp.setSpan(new StrikethroughSpan(), oldPrice.lastIndexOf(" ") + 1, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.pc_price2.setText(sp);
        
        holder.pc_backup_info.setText(suit.getBackupInfo());
        // Set on every bind, replacing the listener left by the card's previous item. The suit id
        // is stored in DataHelper before the activity is told to move on.
        holder.pc_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataHelper.instance().setSelectPhone(suit.get_id());                
                mActivity.selectPhoneNext();
            }
        });
        final ArrayList<String> colors = suit.getColors();
        
        // A recycled card still holds the color views of its previous item, so the row is emptied
        // before it is rebuilt.
        holder.jdt_phone_color_r.removeAllViews();
        
        ArrayList<Integer> stretches = new ArrayList<Integer>();
        int index = 0;
        for (final String color : colors) {
            // 在这里动态添加控件
            if (holder.jdt_phone_color_r.getChildCount() > 0) {
                View v = new View(context);
                holder.jdt_phone_color_r.addView(v, 10, 10);               
            }
            TextView view = new TextView(context);
            view.setText(color);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(R.drawable.bg_unselected);
            view.setPadding(5, 5, 5, 5);
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Records the choice on the suit, then moves the highlight from the previously
                    // picked label to this one.
                    suit.setSelectedColor(color);
                    if (null != selectedColor) {
                        selectedColor.setBackgroundResource(R.drawable.bg_unselected);
                    }
                    v.setBackgroundResource(R.drawable.bg_selected);
                    selectedColor = v;
                }
            });
            
            holder.jdt_phone_color_r.addView(view);
            // The index steps by 2 to skip each spacer column, so for three colors stretches holds
            // 0, 2 and 4.
            stretches.add(index);
            index += 2;
        }
        // Only the color columns stretch, so spare width is shared among the colors while spacers
        // stay 10 pixels wide.
        for (int col : stretches) {
            holder.jdt_phone_color_l.setColumnStretchable(col, true);            
        }
        
        return convertView;
    }
    /**
     * 适配器加载图片显示参数
     */
    public DisplayImageOptions imageOptions() {
        // A new options object is built on each call. The view is cleared before loading, so a
        // recycled card never shows the previous suit's image. Images are cached in memory and on
        // disk and fade in over 300 ms. RGB_565 uses two bytes per pixel instead of the four of
        // ARGB_8888.
        return new DisplayImageOptions.Builder()
            .resetViewBeforeLoading()
            .cacheInMemory()
            .cacheOnDisc()
            .displayer(new FadeInBitmapDisplayer(300))
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();        
    }
}
