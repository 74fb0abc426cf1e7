/*
 * Fills the "my subscriptions" list. Each row shows the channel's name, a round image and the
 * title of its latest message, with a letter header over the first row of each alphabetical group.
 * getView takes the latest message from the Subscribe's own last message; when that is null, it
 * reads one from the local database through DbHelper by channel id. Group headers come from
 * comparing the first character of each row's index string with the row above it, ignoring case.
 * The list is held by reference and can be swapped through setSubscribes.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.DB.DbHelper;
import com.talnotra.app.AppContext;
import com.talnotra.imagecach.ImageFetcher;
import com.talnotra.sais.R;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.utils.UString;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订阅列表适配器
 */
public class SubscribeMyListViewAdapter extends BaseAdapter {
	private List<Subscribe> subscribes = new ArrayList<Subscribe>();
	private Context mContext;

	ImageFetcher imageFetcher;

	public SubscribeMyListViewAdapter(Context c, List<Subscribe> subscribes) {
		mContext = c;
		this.subscribes = subscribes;
		this.imageFetcher = ((AppContext) c.getApplicationContext())
				.getImageFetcher();
	}

	/**
	 * @param subscribes
	 *            设置订阅列表的listview 适配器内容的
	 */
	public void setSubscribes(List<Subscribe> subscribes) {
		this.subscribes = subscribes;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return subscribes == null ? 0 : subscribes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of indexing into it.
		return subscribes == null || subscribes.size() == 0 ? null
				: subscribes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh Convert is built on every call but dropped when a recycled view supplies its own
		// tag.
		Convert con = new Convert();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.subscriptions_mylistview_item, null);
			con.image = (ImageView) convertView
					.findViewById(R.id.mylistview_item_imageview);
			con.text = (TextView) convertView
					.findViewById(R.id.mylistview_item_textview);
			con.infotext = (TextView) convertView
					.findViewById(R.id.mylistview_item_textview_info);
			con.timetext = (TextView) convertView
					.findViewById(R.id.mylistview_item_timetextview);
			con.numtext = (TextView) convertView
					.findViewById(R.id.mylistview_item_msgnum);
			con.indexdr = (TextView) convertView
					.findViewById(R.id.mylistview_item_dr);
			con.view = (LinearLayout) convertView
					.findViewById(R.id.mylistview_item_view);
			convertView.setTag(con);
		} else {
			con = (Convert) convertView.getTag();
		}
		//判断是否字母分组相同 不同的话显示 
		if (position == 0) {
			// The first row always starts a group, so it gets the letter header and no divider
			// view.
			con.indexdr.setVisibility(View.VISIBLE);
			con.view.setVisibility(View.GONE);
		} else {
			// Each index string needs at least one character for substring(0, 1). Example: "apple"
			// below "Avatar" compares a with a, so the header is hidden and the divider shown;
			// "Banana" below "apple" shows the header.
			String on = subscribes.get(position).getIndexStr()
					.substring(0, 1);
			String dw = subscribes.get(position - 1).getIndexStr()
					.substring(0, 1);
			if (on.toLowerCase().equals(dw.toLowerCase())) {
				con.indexdr.setVisibility(View.GONE);
				con.view.setVisibility(View.VISIBLE);
			} else {
				con.indexdr.setVisibility(View.VISIBLE);
				con.view.setVisibility(View.GONE);

			}
		}
		
		// The header letter is upper-cased, so rows starting with "a" and "A" both show "A".
		con.indexdr
			.setText(subscribes.get(position).getIndexStr().substring(0, 1).toUpperCase());
		Message lasmsg = subscribes.get(position).getLastmesg();

		if (lasmsg != null) {
			if (!UString.isEmpty(lasmsg.getSubscribe_info_title())) {
				con.infotext.setText(lasmsg.getSubscribe_info_title());
				String time = UString.getFriendlyTime(lasmsg
						.getSubscribe_info_time());
				// A friendly time is written into timetext, but the view stays hidden in every
				// branch; the string "Unknown" counts as no time.
				if (!UString.isEmpty(time) && !time.equals("Unknown")) {
					con.timetext.setVisibility(View.GONE);
					con.timetext.setText(time);
				} else {					
					con.timetext.setVisibility(View.GONE);					
				}
			} else {
				con.infotext.setText("");
				con.timetext.setVisibility(View.GONE);
			}

		} else {
			// With no last message on the subscribe, the title and time come from the database
			// rows for this channel id; when the query has no rows the returned Message has
			// nothing set.
			Message dblasmsg = getLastMessageInfo(subscribes.get(position).getId());
			if (!UString.isEmpty(dblasmsg.getSubscribe_info_title())) {
				con.infotext.setText(dblasmsg.getSubscribe_info_title());
				String time = UString.getFriendlyTime(dblasmsg
						.getSubscribe_info_time());
				if (!UString.isEmpty(time) && !time.equals("Unknown")) {
					con.timetext.setVisibility(View.GONE);
					con.timetext.setText(time);
				} else {					
					con.timetext.setVisibility(View.GONE);					
				}
			} else {
				con.infotext.setText("");
				con.timetext.setVisibility(View.GONE);
			}
		}

		con.text.setText(subscribes.get(position).getName());
		// The message count view is hidden for every row.
		con.numtext.setVisibility(View.GONE);
		 // The image falls back to nochannelimg for an empty or failed URI, is rounded with radius
		 // 360 and is cached in memory and on disk.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.nochannelimg)
					.showImageOnFail(R.drawable.nochannelimg)
					.displayer(new RoundedBitmapDisplayer(360))
					.cacheOnDisc(true)
					.cacheInMemory(true)
					.build();
					ImageLoader.getInstance().displayImage(
							subscribes.get(position).getImage(), con.image,
							options);
	

		return convertView;
	}
	
	/**
	 * 直接根据sub_id查询数据库得到订阅时间
	 * @param subscribe_msg_id
	 * @return
	 */
	private String getMessageTime(String subscribe_msg_id) {
		// Takes the time from the cursor's last row for the channel; returns null when the query
		// yields no rows.
		String time = null;
		DbHelper dbHelper = new DbHelper(mContext);
		Cursor cursor = dbHelper.selectByChannelId(subscribe_msg_id);
		if (cursor.moveToLast()) {
			time = UString.getFriendlyTime(cursor.getString(cursor
					.getColumnIndex("subscribe_msg_time")));
		}
		return time;
	}
	/**
	 * 直接根据sub_id查询数据库得到订阅的title
	 * @param subscribe_msg_id
	 * @return
	 */
	private String getMessageInfo(String subscribe_msg_id) {
		// Takes message_name from the cursor's last row for the channel; returns null when the
		// query yields no rows.
		String info = null;
		DbHelper dbHelper = new DbHelper(mContext);
		Cursor cursor = dbHelper.selectByChannelId(subscribe_msg_id);
		if (cursor.moveToLast()) {
			info = cursor.getString(cursor
					.getColumnIndex("message_name"));
		}
		return info;
	}
	/**
	 * 直接根据sub_id查询出该订阅的最后一条message
	 * @param subscribe_msg_id
	 * @return
	 */
	private Message getLastMessageInfo(int subscribe_msg_id) {
		// Unlike the two methods above, this one reads the first row rather than the last, and it
		// closes the cursor before returning.
		DbHelper dbHelper = new DbHelper(mContext);
		Cursor cursor = dbHelper.selectByChannelId(subscribe_msg_id+"");
		Message message = new Message();
		if(cursor.moveToFirst()){
			message.setSubscribe_info_title(cursor.getString(cursor
					.getColumnIndex("message_name")));
			message.setSubscribe_info_time(cursor.getString(cursor
					.getColumnIndex("subscribe_msg_time")));
		}
		
		cursor.close();
		return message;
		
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	class Convert {
		ImageView image;
		TextView text;
		TextView infotext;
		TextView timetext;
		TextView numtext;
		TextView indexdr;
		LinearLayout view;
	}
}
