/*
 * Shows a pull-to-refresh list of subscribed messages. The first page loads behind a WebDialog,
 * more pages of ten are added when the footer scrolls into view, and a pull replaces the list only
 * when page one differs. Network calls run on plain threads and post back through Handlers built
 * on the calling thread, so list and footer updates run on the UI thread. The flag isRefresh stops
 * the scroll listener from starting a second load while one is pending, and isGetAppInfoIng does
 * the same for app lookups.
 */
package com.talnotra.sais.frament;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotra.MyListView.PullToRefreshListView;
import com.talnotra.app.AppContext;
import com.talnotra.sais.R;
import com.talnotra.sais.SubscribeContent;
import com.talnotra.sais.WebChannel;
import com.talnotra.sais.adapter.SubscribeMessageAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.AppInfo;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.User;
import com.talnotra.sais.login_dialog.WebDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageFrament extends Fragment{
	/************* 发布通知 ********************/
	private PullToRefreshListView listView;
	/**
	 * Static, so it holds the last page delivered to any instance's loader handler; it is null
	 * after a FAIL result, since FAIL messages carry no obj.
	 */
	public static List<Message> refresh_messages = new ArrayList<Message>();
	private TextView footTextView;
	private View footView;
	private ProgressBar foot_progress;
	private SubscribeMessageAdapter adapter;
	/**
	 * FAIL and SUCCESS are the what codes loadListData's thread posts; FAIL is sent whenever the
	 * API returns an empty list.
	 */
	public static final int FAIL = 7;
	public static final int SUCCESS = 6;
	private WebDialog dialog;
	/**
	 * What code for the single message getFirstData's thread posts.
	 */
	public final int DOWNLOADOVER = 24;
	/** 判断是否在开启APP */
	public boolean isGetAppInfoIng = false;
	/************* 发布通知 ********************/
	
	private List<Message> messages = new ArrayList<Message>();
	private int id;// 用户ID
	private User user = null;

	/**
	 * True from the start of loadListData until its handler runs; only the scroll listener checks
	 * it, pull-to-refresh does not.
	 */
	private boolean isRefresh = false;
	private int page = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_message, container, false);
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		dialog = new WebDialog(getActivity());
		dialog.setCancelable(true);
		listView = (PullToRefreshListView) getView().findViewById(R.id.main_list_publicsubscribe);
		// 设置脚标
		footView = LayoutInflater.from(getActivity()).inflate( R.layout.listview_footer, null);
		footTextView = (TextView) footView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footView.findViewById( R.id.listview_foot_progress);

		// 加载fist数据
		user = getAppContext().getLoginUser();
		// Called before adapter is assigned below; its handler runs on this thread's looper only
		// after this method returns, by which time adapter exists.
		getFirstData();

		// Built over the initial empty list; getFirstData's handler later swaps in the fetched
		// list.
		adapter = new SubscribeMessageAdapter(getActivity(), messages, 1);
		listView.setAdapter(adapter);
		listView.addFooterView(footView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks at position 0, on the footer and on a carousel row with no message
						// of its own open nothing.
						if (position!=0 && view != footView && position + 3 < messages.size()) {
							// The row at position p shows messages[p+3], e.g. position 1 opens
							// messages[4], allowed only if the list holds at least 5 items.
							Message message = messages.get(position+3);
							// Type 2 messages open an external app through OpenApp instead of the
							// content screen.
							if (message.getMsg_type() != 2) {
								Intent intent = new Intent(getActivity(),
										SubscribeContent.class);
								intent.putExtra("subscribe", message);
								startActivity(intent);
							} else {
								OpenApp(message);
							}
						}
					}

				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);

				boolean scrollEnd = false;
				try {
					// Counts as the end only when the footer is the last visible row; any
					// exception from the lookup is treated as not at the end.
					if (view.getPositionForView(footView) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				if (scrollEnd && !isRefresh) {
					int page;
					// Next page from the current count at ten per page: 20 items gives 20/10+1 =
					// 3, 25 items gives 25/10+2 = 4.
					if (messages.size() % 10 != 0) {
						page = messages.size() / 10 + 2;
					} else {
						page = messages.size() / 10 + 1;
					}
					// The pageSize argument is passed, but the loader thread asks the API for 10
					// regardless.
					loadListData(listView, adapter, footTextView,
							foot_progress, page, 10);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull always refetches page one; the handler then decides whether to replace
				// the list.
				loadListData(listView, adapter, footTextView, foot_progress,
						1, 10);
			}
		});
	}
	
	public AppContext getAppContext() {
		  return (AppContext)getActivity().getApplicationContext();
	}
		
	/**
	 * Compares the new list to the current one index by index and counts each index where the id
	 * differs, where the id matches but getSubscribe_info_view differs, or where the current list
	 * is shorter. Example: current [A,B], new [A,B with another view count,C] gives 2.
	 */
	private int isUpdate(List<Message> updateMessages) {
		int isUpdate = 0;
		for (int i=0; i < updateMessages.size(); i++) {
			int j = i;
			if (j < messages.size() && updateMessages.get(i).getSubscribe_id() ==
					messages.get(j).getSubscribe_id()) {
				if (updateMessages.get(i).getSubscribe_id() ==
						messages.get(j).getSubscribe_id()
						&& updateMessages.get(i).getSubscribe_info_view() != messages.get(j).getSubscribe_info_view()
						) {
					isUpdate++;
				}
			} else {
				isUpdate++;
			}
		}
		return isUpdate;
	}

	/**
	 * 加载发布信息，page 为页数， pageSize 为页面容量
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param page
	 * @param pageSize
	 */
	private void loadListData(final PullToRefreshListView lv,
			final SubscribeMessageAdapter adapter, final TextView more,
			final ProgressBar progress, final int page, final int pageSize) {
		// Shows the shared footer spinner, not the progress argument.
		foot_progress.setVisibility(View.VISIBLE);
		isRefresh = true;

		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				foot_progress.setVisibility(View.GONE);
  				refresh_messages = (List<Message>) msg.obj;
  				isRefresh = false;
				if (msg.what == SUCCESS) {
					// 计算刷新数据有无更新，如果没有，不刷新，如果有标记为更新
					int refreshsize = isUpdate(refresh_messages);
					// Page one with a non-empty list replaces it only when isUpdate finds a
					// change; any other page, or an empty current list, appends.
					if (page == 1 && messages.size() != 0) {
						if (refreshsize != 0) {
							messages.clear();
							messages.addAll(refresh_messages);
							adapter.setMessages(messages);
							adapter.notifyDataSetChanged();
							// Footer text follows the total size: under ten means all loaded,
							// exactly ten offers more, over ten invites a pull for more.
							if (messages.size() < 10) {
								footTextView.setText("已加载全部");
							} else if (messages.size() == 10) {
								footTextView.setText("更多...");
							} else {
								footTextView.setText("下拉加载更多...");
							}
						} 
					} else {
						messages.addAll(refresh_messages);
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();
						// Here the footer text follows the size of the page just received, so a
						// short page marks the end.
						if (refresh_messages.size() < 10) {
							footTextView.setText("已加载全部");
						} else if (refresh_messages.size() == 10) {
							footTextView.setText("更多...");
						} else {
							footTextView.setText("下拉加载更多...");
						}
					}
				} else if (msg.what == FAIL) {
					progress.setVisibility(View.GONE);
					footTextView.setText("已加载全部");
				}
				// The header gets a timestamp whether the load succeeded or failed.
				lv.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				super.handleMessage(msg);
			}
		};

		final AppContext appContext = getAppContext();
		new Thread() {
			public void run() {
				android.os.Message msg = handler.obtainMessage();
				List<Message> list_messages = new ArrayList<Message>();
				list_messages = API.getAllSubscribeMessage(
						appContext, page, 10);
				// An empty result is reported as FAIL; the call's result is used as non-null.
				if (list_messages.size() != 0) {
					msg.what = SUCCESS;
					msg.obj = list_messages;
				} else {
					msg.what = FAIL;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void getFirstData() {
		// The dialog stays up until the DOWNLOADOVER message is handled.
		dialog.show();

		// 实例化成功信息
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// 成功信息
				if (msg.what == DOWNLOADOVER) {
					dialog.dismiss();
					List<Message> subscribe_unchangelists = (List<Message>) msg.obj;
					// Replaces the field with the returned list object, so later appends in
					// loadListData go into this list.
					messages = subscribe_unchangelists;
					adapter.setMessages(subscribe_unchangelists);
					adapter.notifyDataSetChanged();
					// 判断请求数据数量
					if (messages.size() < 10) {
						foot_progress.setVisibility(View.GONE);
						footTextView.setText("已加载全部信息");
						if (messages.size() == 0) {
							foot_progress.setVisibility(View.GONE);
							footTextView.setText("暂无信息");
						}
					}
				}
				super.handleMessage(msg);
			}
		};

		// 获取学生发布信息
		final AppContext appContext = getAppContext();
		new Thread() {
			public void run() {
				android.os.Message msg = handler.obtainMessage();
				user = appContext.getLoginUser();
				id = -1;
				List<Message> allSubscribe_lists = API.getAllSubscribeMessage(
						appContext, 1, 10);
				msg.what = DOWNLOADOVER;
				msg.obj = allSubscribe_lists;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void OpenApp(final Message msg) {
		// While one app lookup is pending, further taps on type-2 messages do nothing.
		if (!isGetAppInfoIng) {
			final AppContext appContext = (AppContext) getActivity()
					.getApplicationContext();
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// What 1 carries the AppInfo and 0 means the API returned null; both paths
					// clear the busy flag.
					if (msg.what == 1) {
						AppInfo app = (AppInfo) msg.obj;
						// 获取App信息成功
						if (!appContext.openApp(app.getApp_and_path())) {
							Toast.makeText(appContext, "打开失败，正在前往App下载页",
									Toast.LENGTH_LONG).show();
							startActivity(new Intent(getActivity(), WebChannel.class).putExtra("title", app.getApp_title()).putExtra("url", app.getApp_and_url()));
						}
						isGetAppInfoIng = false;
					} else {
						isGetAppInfoIng = false;
					}
				}
			};
			// Set before the thread starts, so a quick second tap is ignored.
			isGetAppInfoIng = true;
			new Thread() {
				@Override
				public void run() {

					AppInfo app = API.getAppInfo(appContext,
							msg.getSubscribe_info_id());
					android.os.Message msg1 = new android.os.Message();
					if (app == null) {
						msg1.what = 0;
					} else {
						msg1.what = 1;
						msg1.obj = app;
					}
					handler.sendMessage(msg1);
				}
			}.start();
		}
	}

}
