/*
 * Feeds a list view with Message rows that show an activity image, title, place, time and
 * description. The constructor makes sure there is at least one entry by adding a title-only
 * placeholder, so getCount never returns 0. getView reuses row views through a HolderView kept in
 * each view's tag, sizes the image from the display width, copies the text fields and passes the
 * image URL to the shared ImageLoader.
 */
package com.talnotra.sais.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotra.sais.R;
import com.talnotra.sais.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class TodayMsgAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Never null after the constructor and never empty, because of the placeholder entry.
	 */
	private List<Message> messages;

	@Override
	public int getCount() {
		return messages.size();
	}

	public TodayMsgAdapter(Context context, List<Message> messages) {
		this.context = context;
		// Show a single placeholder entry when there are no activities today
		if (messages == null || messages.size() == 0) {
			if (messages == null) {
				messages = new ArrayList<Message>();
			}
			Message message = new Message();
			message.setSubscribe_info_title("无今日活动");
			messages.add(message);
		}
		this.messages = messages;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// Rows are inflated and their children looked up only once; recycled rows get their holder
		// back from the tag, so setTag and getTag must stay paired.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.todaymsg_list_item, null);
			holderView.msg_img = (ImageView) convertView
					.findViewById(R.id.today_list_msgimg);
			holderView.msg_title = (TextView) convertView
					.findViewById(R.id.today_list_msgtitle);
			holderView.msg_from = (TextView) convertView
					.findViewById(R.id.todaymsg_from_textview);
			holderView.msg_time = (TextView) convertView
					.findViewById(R.id.todaymsg_time_textview);
			holderView.todaymsg_num = (TextView) convertView
					.findViewById(R.id.todaymsg_num);
			holderView.todaymsg_add_textview = (TextView) convertView
					.findViewById(R.id.todaymsg_add_textview);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		holderView.msg_img.getLayoutParams().width = width;
		// Height is three sevenths of the screen width, with integer division first: a 1080-pixel
		// width gives 1080 / 7 = 154, then 154 * 3 = 462.
		holderView.msg_img.getLayoutParams().height = width / 7 * 3;
		// For the placeholder row only the title is set; the place, time, description and image
		// URL are null.
		holderView.msg_title.setText(messages.get(position)
				.getSubscribe_info_title());
		holderView.msg_from.setText(messages.get(position).getActivity_add());
		holderView.msg_time.setText(messages.get(position).getActivity_time());
		holderView.todaymsg_add_textview.setText(messages.get(position)
				.getActivity_desc());
		// Shows default_img while loading and caches decoded images in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		final String img = messages.get(position).getActivityImage();
		// ImageLoader.getInstance() must have been initialised with a configuration before any row
		// is drawn.
		ImageLoader.getInstance().displayImage(img, holderView.msg_img, options);

		return convertView;
	}

	static class HolderView {
		ImageView msg_img;
		TextView msg_title;
		TextView msg_from;
		TextView msg_time;
		TextView todaymsg_num;
		TextView todaymsg_add_textview;

	}
}
