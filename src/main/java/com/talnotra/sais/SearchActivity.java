/*
 * Lists subscriptions twenty per page in a ListView and lets the user search them by keyword.
 * loadGridView fetches a page on a background thread and hands it to a main-thread Handler, which
 * replaces the list for page 1 and appends to it for later pages. Meanwhile the footer shows
 * loading, more, all-loaded or failure text. The fields page and name carry the current page and
 * keyword between the Enter key, the footer click and the scroll listener, which all call
 * loadGridView. Opening a row and coming back records it in items, which is returned to the caller
 * as the result when leaving.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.SubscribeGrideAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.utils.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
	SubscribeGrideAdapter grideAdapter;
	ListView pullToRefreshGridView;
	ArrayAdapter<String> searchHelpAdapter;
	AutoCompleteTextView searchText;
	/**
	 * Both are reset to zero each time scrolling stops.
	 */
	private int lastVisiblePosition = 0, lastVisiblePositionY = 0;
	private ImageView titleLeftImage;
	private ImageView titleRightImage;
	private LinearLayout frament, footview;
	List<Subscribe> grid_subscribes = new ArrayList<Subscribe>();
	/**
	 * The page size for list requests and the basis of every paging check: the pages so far are
	 * all full when the list size equals page * PAGESIZE.
	 */
	static final int PAGESIZE = 20;
	/**
	 * The current keyword; null means the unfiltered list. loadGridView's thread reads it to
	 * choose between search and list.
	 */
	String name = null;
	private TextView footTextView, search_tip;
	private ProgressBar foot_progress;
	/**
	 * Subscriptions the user opened from here and came back from, sent back under the result extra
	 * "items".
	 */
	private ArrayList<Subscribe> items = new ArrayList<Subscribe>();
	public static final int SEARCHSUBSCRIBE = 18;
	// 是否由订阅号二级信息页返回
	private int itemNum = -1;
	ArrayList<String> autoStrs = new ArrayList<String>();
	/**
	 * The highest page requested so far, starting at 1.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_subscribe);
		initViews();
		// Loads the first unfiltered page right away, because name is still null.
		loadGridView(page, null);
		initSystemBar();
	}

	private void initSystemBar() {
		// 沉浸状态栏 (4.4以上系统支持)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// 使用颜色资源
			tintManager.setStatusBarTintResource(R.color.top_bar_normal_bg);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			// Pads the root layout by the status bar height, so content starts below the now
			// translucent bar.
			frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
		}
	}

	/** 设置透明状态栏 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit and leaves the other window flags as
			// they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initViews() {
		search_tip = (TextView) findViewById(R.id.search_tip);
		titleLeftImage = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		titleRightImage = (ImageView) findViewById(R.id.main_imageview_copy);
		titleLeftImage.setImageResource(R.drawable.greyback);
		frament = (LinearLayout) findViewById(R.id.search_main);
		titleRightImage.setVisibility(View.INVISIBLE);
		titleLeftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this,
						SubscriptionManagement.class);
				intent.putExtra("items", items);
				// The caller gets RESULT_OK with the list only when at least one subscription was
				// opened; otherwise it gets RESULT_CANCELED and no data.
				if (items.size() != 0)
					setResult(RESULT_OK, intent);
				else
					setResult(RESULT_CANCELED);
				finish();
			}
		});
		searchText = (AutoCompleteTextView) findViewById(R.id.allsubscribe_search_text);
		searchText.addTextChangedListener(watcher);
		searchText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘，点击搜索按钮触发搜索
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String str = searchText.getText().toString();
					// An empty box clears the keyword, so paging goes back to the full list.
					name = str.isEmpty() ? null : str;
					if (str.isEmpty()) {
						loadGridView(1, null);
					} else {
						// A fresh adapter over the same backing list is set before the search, and
						// page 1 then clears and refills that list.
						grideAdapter = new SubscribeGrideAdapter(
								getApplicationContext(), grid_subscribes);
						pullToRefreshGridView.setAdapter(grideAdapter);
						loadGridView(1, str);
					}
				}
				// Returning false leaves the key event to the view's own handling.
				return false;
			}
		});
		pullToRefreshGridView = (ListView) findViewById(R.id.search_subscribe_gridview);
		footview = (LinearLayout) findViewById(R.id.search_refresh_footview);
		footview.setVisibility(View.INVISIBLE);
		footTextView = (TextView) findViewById(R.id.search_refresh_foottextview);
		foot_progress = (ProgressBar) findViewById(R.id.search_refresh_footprogress);
		grideAdapter = new SubscribeGrideAdapter(getApplicationContext(),
				grid_subscribes);
		pullToRefreshGridView.setAdapter(grideAdapter);
		pullToRefreshGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		footview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the next page only while the last request came back full. For example, 20
				// items at page 1 pass both checks and page becomes 20 / 20 + 1 = 2, while 35
				// items at page 2 fail because 35 < 40, so nothing more is requested.
				if ((grid_subscribes.size() >= PAGESIZE)
						&& !(grid_subscribes.size() < page * PAGESIZE)) {
					page = grid_subscribes.size() / PAGESIZE + 1;
					loadGridView(page, name);
				}
			}
		});
		pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getApplicationContext(),
						SubscribeInfoContent.class);
				itemNum = arg2;
				// The tapped Subscribe goes to the detail screen as an extra, and its position is
				// kept for onRestart.
				intent.putExtra("subscribe_info", grid_subscribes.get(arg2));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		pullToRefreshGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Acts only when scrolling has stopped with the last row in view.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标
						int x = location[0];
						int y = location[1];
						Log.e("x" + x, "y" + y);
						if ((view.getLastVisiblePosition() != lastVisiblePosition)
								&& (lastVisiblePositionY != y)) {
							if (grid_subscribes.isEmpty())
								return;
						}
						// These are the same full-page checks as the footer click, so a short list
						// or a partial last page stops further loading.
						if (grid_subscribes.size() < PAGESIZE)
							return;
						if (grid_subscribes.size() < page * PAGESIZE)
							return;
						page = grid_subscribes.size() / PAGESIZE + 1;
						loadGridView(page, name);
					}
					lastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 返回时更新单项item
	 */
	@Override
	protected void onRestart() {
		if (itemNum != -1) {
			// Redraws just the returned row from its current list entry and records that entry in
			// items.
			grideAdapter.updateView(pullToRefreshGridView, itemNum,
					grid_subscribes.get(itemNum));
			items.add(grid_subscribes.get(itemNum));
			itemNum = -1;
		}
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press returns the same result as the title bar's back button.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, SubscriptionManagement.class);
			intent.putExtra("items", items);
			if (items.size() != 0)
				setResult(RESULT_OK, intent);
			else
				setResult(RESULT_CANCELED);
			finish();
			break;
		}
		super.onKeyDown(keyCode, event);
		// The super call runs for every key, and false is returned either way.
		return false;
	}

	// 按页载入订阅号，str 不为空时按关键字搜索
	private void loadGridView(final int page, final String str) {
		// The handler uses the page it captured, not this field. Page 1 replaces the list; any
		// other page appends to it. A reply with what -1 shows its failure text in the footer.
		this.page = page;
		// The footer shows the loading state until the reply arrives.
		showFootView();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					List<Subscribe> subscribes = (List<Subscribe>) msg.obj;
					if (page == 1) {
						grid_subscribes.clear();
						grid_subscribes.addAll(subscribes);
					} else if (page != 1) {
						grid_subscribes.addAll(subscribes);
					}
					grideAdapter.notifyDataSetChanged();
					hideFootView();
					// A toast signals a reply that left the list empty.
					if (grid_subscribes == null || grid_subscribes.size() == 0)
						Toast.makeText(getApplicationContext(), "无内容",
								Toast.LENGTH_SHORT).show();
					break;
				case -1:
					foot_progress.setVisibility(View.GONE);
					// A failed reply carries one placeholder Subscribe whose name is the message;
					// the footer shows it and stays visible.
					footTextView.setText(((List<Subscribe>) msg.obj).get(0).getName());
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				List<Subscribe> subscribes = new ArrayList<Subscribe>();
				// Search or full list is chosen from the name field; the search term itself is the
				// str argument, and the full list passes -1 as its group argument.
				if (name != null)
					subscribes = API.searchSubscribe(
							(AppContext) getApplicationContext(), str, page,
							PAGESIZE);
				else
					subscribes = API.getSubscribesList(
							(AppContext) getApplicationContext(), -1, page,
							PAGESIZE);
				if (subscribes != null) {
					msg.what = 1;
					msg.obj = subscribes;
					handler.sendMessage(msg);
				} else {
					subscribes = new ArrayList<Subscribe>();
					Subscribe errSubscribe = new Subscribe();
					errSubscribe.setName("信息获取失败");
					subscribes.add(errSubscribe);
					msg.obj = subscribes;
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 根据分类id载入订阅号
	private void initGrid(final int group_id, final String name) {
		// Fetches the first ten subscriptions for a group id, or runs a keyword search when the id
		// equals SEARCHSUBSCRIBE, and appends any non-empty result. An empty or failed reply shows
		// search_tip instead.
		search_tip.setVisibility(View.GONE);
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					List<Subscribe> subscribes = (List<Subscribe>) msg.obj;
					grid_subscribes.addAll(subscribes);
					break;
				case -1:
					search_tip.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				List<Subscribe> subscribes = new ArrayList<Subscribe>();
				if (group_id == SEARCHSUBSCRIBE)
					subscribes = API
							.searchSubscribe(
									(AppContext) getApplicationContext(), name,
									1, 10);
				else
					subscribes = API.getSubscribesList(
							(AppContext) getApplicationContext(), group_id, 1,
							10);
				if (subscribes != null && subscribes.size() != 0) {
					msg.what = 1;
					msg.obj = subscribes;
					handler.sendMessage(msg);
				} else if (subscribes == null || subscribes.size() == 0) {
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 显示footview
	private void showFootView() {
		footview.setVisibility(View.VISIBLE);
		foot_progress.setVisibility(View.VISIBLE);
		footTextView.setText("正在加载...");
	}

	// 隐藏footview
	private void hideFootView() {
		foot_progress.setVisibility(View.GONE);
		// page * PAGESIZE is the count a full set of pages would give. For example, at page 2 a
		// list of 35 is short, so the footer says everything is loaded; 0 items shows the
		// no-information text; exactly 40 offers more.
		if (grid_subscribes.size() < page * PAGESIZE) {
			footTextView.setText("已加载全部");
			if (grid_subscribes.size() == 0) {
				footTextView.setText("暂无信息");
			}
		} else if (grid_subscribes.size() == ((PAGESIZE))
				|| grid_subscribes.size() == PAGESIZE * page) {
			footTextView.setText("加载更多");
		}

	}

	/**
	 * 搜索关键字时
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every text change starts its own request for the first page. Replies may arrive
			// out of order, and whichever arrives last sets the suggestions.
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						List<Subscribe> subscribes = (List<Subscribe>) msg.obj;
						// Suggestions are rebuilt from the reply's names and a new adapter is set.
						// A failed reply has what -1, falls to default and keeps the previous
						// suggestions.
						autoStrs.clear();
						for (int i = 0; i < subscribes.size(); i++) {
							autoStrs.add(subscribes.get(i).getName());
						}
						searchHelpAdapter = new ArrayAdapter<String>(
								SearchActivity.this,
								R.layout.simple_dropdown_item,
								R.id.simple_dropdown_item_text, autoStrs);
						searchText.setAdapter(searchHelpAdapter);
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}

			};
			new Thread() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					List<Subscribe> subscribes = new ArrayList<Subscribe>();
					// Suggestions always come from the first page of a search for the whole
					// current text.
					subscribes = API.searchSubscribe(
							(AppContext) getApplicationContext(), s.toString(),
							1, PAGESIZE);
					if (subscribes != null) {
						msg.what = 1;
						msg.obj = subscribes;
						handler.sendMessage(msg);
					} else {
						subscribes = new ArrayList<Subscribe>();
						Subscribe errSubscribe = new Subscribe();
						errSubscribe.setName("信息获取失败");
						subscribes.add(errSubscribe);
						msg.obj = subscribes;
						msg.what = -1;
						handler.sendMessage(msg);
					}
				}
			}.start();

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
