/*
 * Shows the public channels merged with the logged-in user's subscriptions in one list sorted by
 * index string. loadChannels builds that list on a background thread and posts it to the
 * main-thread handler as LOAD_OK. Tapping a row sets opening and fetches the channel's first page
 * of messages on another thread. The OPEN_OK case then reads opening to start ChannelContentList
 * with the messages, id and title. Because opening is set while a channel loads, it also serves as
 * a one-at-a-time guard, and it is cleared just before the new screen starts.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.SubscribeMyListViewAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.UString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 频道信息：公共频道和用户订阅的频道，按字母分组，点击查看频道消息
 */
public class ChannelActivity extends Activity {
	private static final int LOAD_OK = 1;
	private static final int OPEN_OK = 2;

	private AppContext appContext;
	private ListView listView;
	private SubscribeMyListViewAdapter adapter;
	/* 正在打开的频道，取消息期间不响应其它点击 */
	private Subscribe opening;

	/**
	 * All list and adapter changes happen here on the main thread; the worker threads only build
	 * data.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				adapter.setSubscribes((List<Subscribe>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case OPEN_OK: {
				Intent intent = new Intent(ChannelActivity.this,
						ChannelContentList.class);
				// ArrayList is serializable, which is why openChannel copies the messages into one
				// before posting.
				intent.putExtra("messages", (Serializable) msg.obj);
				intent.putExtra("subscribe_id", opening.getId());
				intent.putExtra("title", opening.getName());
				opening = null;
				startActivity(intent);
			}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		appContext = (AppContext) getApplicationContext();

		TextView title = (TextView) findViewById(R.id.main_textView);
		title.setText("频道信息");
		ImageView back = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		back.setImageResource(R.drawable.greyback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 右侧进入频道目录（订阅管理）
		ImageView manage = (ImageView) findViewById(R.id.main_imageview_copy);
		manage.setImageResource(R.drawable.addapp);
		manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChannelActivity.this,
						SubscriptionManagement.class));
			}
		});

		listView = (ListView) findViewById(R.id.channel_list);
		adapter = new SubscribeMyListViewAdapter(this, new ArrayList<Subscribe>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the adapter by position directly; this ListView has no
				// header row.
				openChannel((Subscribe) adapter.getItem(position));
			}
		});
		loadChannels();
	}

	/**
	 * 从订阅管理返回时订阅可能已变，重新加载
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadChannels();
	}

	/**
	 * 公共频道（带最后一条消息）加上用户订阅的频道，按indexStr排序
	 */
	private void loadChannels() {
		new Thread() {
			public void run() {
				List<Subscribe> list = new ArrayList<Subscribe>(
						API.getPublicSubscribesList(appContext));
				User user = appContext.getLoginUser();
				if (user != null) {
					// Iterates over a copy of the user's subscriptions and skips any whose id
					// already appears among the public channels, so each channel appears once and
					// the public entry wins. Example: public ids 3 and 5 plus subscribed ids 5 and
					// 8 give 3, 5, 8 before sorting.
					for (Subscribe s : new ArrayList<Subscribe>(user.getSubscribes())) {
						boolean has = false;
						for (Subscribe p : list) {
							has |= p.getId() == s.getId();
						}
						if (!has) {
							list.add(s);
						}
					}
				}
				for (Subscribe s : list) {
					// 字母分组用indexStr的首字母，没有时用频道名
					if (UString.isEmpty(s.getIndexStr())) {
						// A channel with neither an index string nor a name gets "#", so it still
						// sorts and groups.
						s.setIndexStr(UString.isEmpty(s.getName()) ? "#" : s.getName());
					}
				}
				Collections.sort(list, new Comparator<Subscribe>() {
					@Override
					public int compare(Subscribe a, Subscribe b) {
						// Case is ignored, so "apple" sorts before "Banana".
						return a.getIndexStr().compareToIgnoreCase(b.getIndexStr());
					}
				});
				handler.obtainMessage(LOAD_OK, list).sendToTarget();
			}
		}.start();
	}

	/**
	 * 取频道第一页消息后打开频道消息列表
	 */
	private void openChannel(final Subscribe subscribe) {
		// A second tap while a channel is still loading is ignored.
		if (subscribe == null || opening != null) {
			return;
		}
		opening = subscribe;
		Toast.makeText(this, "正在加载频道消息...", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				// Only the first page, API.PAGESIZE items long, is fetched here.
				List<Message> messages = API.getSubscribeMessage(appContext,
						subscribe.getId(), 1, API.PAGESIZE);
				handler.obtainMessage(OPEN_OK, new ArrayList<Message>(messages))
						.sendToTarget();
			}
		}.start();
	}
}
