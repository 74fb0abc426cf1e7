package com.talnotra.sais.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotra.sais.R;
import com.talnotra.sais.SubscribeContent;
import com.talnotra.sais.bean.Message;
import com.talnotra.utils.BitmapManager;
import com.talnotra.utils.UString;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅内容列表
 */
public class SubscribeMessageAdapter extends BaseAdapter {
	
	BitmapManager bitmapManager = new BitmapManager();
	
	private List<Message> messages = new ArrayList<Message>();
	private List<Message> Topmessages = new ArrayList<Message>();

	private Activity context;

	private int pageState = 0;

	private ImageView[] point;

	private ViewPagerAdapter vpadapter;
	private List<View> views;
	/* 当前索引 */
	private int currentIndex;

	/* 翻页标签 */
	private TextView pageTextView;

	/* 页面容器 */
	private ViewPager vp;
	
	private int type = 0;

	/**
	 * This constructor leaves type at 0, so every message is a plain list row and no carousel is
	 * built.
	 */
	public SubscribeMessageAdapter(Activity context, List<Message> messages) {
		super();
		this.context = context;
		initData(messages);
		bitmapManager.setDefaultBmp(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img));

	}
	
	/**
	 * type 1 puts the first four messages in a carousel on row 0 and lists the rest. Any other
	 * value shows no rows at all.
	 */
	public SubscribeMessageAdapter(Activity context, List<Message> messages,int type) {
		super();
		this.context = context;
		this.type = type;
		initData(messages);
		bitmapManager.setDefaultBmp(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img));
	}

	/**
	 * For type 0 the caller's list is kept by reference, not copied. For type 1, indices 0..3 go
	 * to Topmessages and the rest to messages. Example: 10 messages give 4 top and 6 rows; 3
	 * messages give 3 top and 0 rows, and row 0 then holds only the carousel.
	 */
	private void initData(List<Message> messages) {

		switch (type) {
		case 0:
			this.messages = messages;
			break;
		case 1:

			for (int j = 0; j < messages.size(); j++)
				if (j <= 3)
					this.Topmessages.add(messages.get(j));

			for (int i = 0; i < messages.size(); i++)
				if (i > 3)
					this.messages.add(messages.get(i));
			break;

		default:
			break;
		}
	}

	/**
	 * For type 0, clear() empties the list held until now, which is the caller's own list from the
	 * constructor or the last call, unless the same list is passed back in.
	 */
	public void setMessages(List<Message> msg) {
		switch (type) {
		case 0:
			if (this.messages != msg)
				this.messages.clear();
			this.messages = msg;
			break;
		case 1:
			this.Topmessages.clear();
			this.messages.clear();
			for (int j = 0; j < msg.size(); j++)
				if (j <= 3)
					this.Topmessages.add(msg.get(j));

			for (int i = 0; i < msg.size(); i++)
				if (i > 3)
					this.messages.add(msg.get(i));
			break;

		default:
			break;
		}
	}
	
	@Override
	public int getCount() {
		// Type 1 keeps row 0, which holds the carousel, while there are top messages.
		return Math.max(this.messages.size(), type == 1 && !this.Topmessages.isEmpty() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 使用ImageLoader加载网络图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
		         .bitmapConfig(Bitmap.Config.ARGB_8888)
		         .build();
		
		
		// Row 0 of type 1 may hold only the carousel, with no message left for the list.
		final Message mg = position < this.messages.size() ? this.messages.get(position) : null;
		ViewHolder holder;
		String time = "";

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.subscribemsg_listview_item, null);

			holder.image = (ImageView) convertView
					.findViewById(R.id.subscribe_item_imageview);
			holder.messageTitle = (TextView) convertView
					.findViewById(R.id.subsrcibemessage_title_text);
			holder.messageContent = (TextView) convertView
					.findViewById(R.id.submsg_item_message_textview);
			holder.messageTime = (TextView) convertView
					.findViewById(R.id.subsrcibemessage_time_textview);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.subscribe_item_relative);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			holder.f_ll = (LinearLayout) convertView.findViewById(R.id.f_ll);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case 0:

			break;
		case 1:
			// The carousel is built only on row 0, with one page and one dot for each top message.
			if (position == 0) {
				if (!this.Topmessages.isEmpty()) {
					holder.layout.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					views = new ArrayList<View>();
					for (int i = 0; i < this.Topmessages.size(); i++) {
						ImageView iv = new ImageView(this.context);
						iv.setOnClickListener(this.onClickListener);
						// The tag is the index into Topmessages that onClickListener reads back.
						iv.setTag(i);
						iv.setLayoutParams(mParams);
						ImageLoader.getInstance().displayImage(
								this.Topmessages.get(i)
										.getSubscribe_info_image(), iv,
								options);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

						views.add(iv);
					}

					vpadapter = new ViewPagerAdapter(views);
					vp = (ViewPager) convertView.findViewById(R.id.viewpager);
					vp.setAdapter(vpadapter);
					vp.setOnPageChangeListener(onPageChangeListener);
					pageTextView = (TextView) convertView
							.findViewById(R.id.subscribe_item_viewpage_text);
					// An alpha of 220 out of 255 leaves the dot bar slightly see-through.
					holder.ll.getBackground().setAlpha(220);
					// The dots are the first four children of holder.ll, so the layout must hold
					// at least four ImageViews there. Dots with no page are hidden.
					for (int i = views.size(); i < 4; i++)
						holder.ll.getChildAt(i).setVisibility(View.GONE);
					point = new ImageView[views.size()];
					for (int i = 0; i < views.size(); i++) {
						point[i] = (ImageView) holder.ll.getChildAt(i);
						point[i].setVisibility(View.VISIBLE);
						point[i].setEnabled(true);
						point[i].setTag(i);
					}
					currentIndex = 0;
					pageTextView.setText(this.Topmessages.get(currentIndex)
							.getSubscribe_info_title());
					// A disabled dot marks the current page. setCurDot moves this state.
					point[currentIndex].setEnabled(false);

				
				}

			} else {
				holder.layout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		holder.f_ll.setVisibility(mg == null ? View.GONE : View.VISIBLE);
		if (mg == null)
			return convertView;
		holder.messageTitle.setText(mg.getSubscribe_info_title());
		time = UString.getFriendlyTime(mg
				.getSubscribe_info_time());
		holder.messageTime.setText(time);
		
		String image = mg.getSubscribe_info_image();
		bitmapManager.loadBitmap(image, holder.image);
		holder.messageContent.setText(mg.getSubscribe_info_content());
		  ImageLoader.getInstance().displayImage(image, holder.image,options);
		holder.image.setVisibility(View.VISIBLE);
		return convertView;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Message message = Topmessages.get(position);
			// Messages of msg_type 2 open nothing when tapped.
			if (message.getMsg_type() != 2) {
				Intent intent = new Intent(context,SubscribeContent.class);
				intent.putExtra("subscribe", message);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}

		}
	};

	/**
	 * A drag that ends idle without settling means the
	 * user pulled past an edge. The pager then wraps from the last page to the first, or from the
	 * first to the last. isScrolled turns true once settling starts, so ordinary page changes do
	 * not wrap.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		boolean isScrolled = false;

		@Override
		public void onPageSelected(int arg0) {
			setCurDot(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE: // 空闲状态
				if ((vp.getCurrentItem() == vp.getAdapter().getCount() - 1)
						&& !isScrolled) {
					vp.setCurrentItem(0);
				} else if (vp.getCurrentItem() == 0 && !isScrolled) {
					vp.setCurrentItem(vp.getAdapter().getCount() - 1);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:// 正在拖动状态
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 自动滑动状态
				isScrolled = true;
				break;
			default:
				break;
			}

		}
	};

	@SuppressWarnings("unused")
	private void setCurView(int position) {
		if (position < 0 || position >= views.size()) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 当前位置
	 */
	private void setCurDot(int positon) {
		// Out-of-range or unchanged positions are ignored, so point[] is never indexed outside
		// 0..views.size()-1.
		if (positon < 0 || positon > views.size() - 1
				|| currentIndex == positon) {
			return;
		}
		point[positon].setEnabled(false);
		point[currentIndex].setEnabled(true);

		currentIndex = positon;
		pageTextView.setText(this.Topmessages.get(positon)
				.getSubscribe_info_title());
	}

	class ViewHolder {
		ImageView image;
		TextView messageTitle;
		TextView messageContent;
		TextView messageTime;
		LinearLayout app;
		LinearLayout f_ll;
		LinearLayout ll;

		RelativeLayout text, checkin;
		RelativeLayout layout;
	}
}
