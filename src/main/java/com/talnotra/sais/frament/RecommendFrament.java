/*
 * Lists subscription messages fetched ten at a time from API.getSubscribeMessage with the fixed
 * argument 1377, opening a detail screen or an external app on tap. onActivityCreated sets up the
 * list, footer and listeners and starts getFirstData for page one. Scrolling the footer into view
 * calls loadListData for the next page, and pull-to-refresh calls it for page one. Each request
 * runs on its own Thread and replies to a Handler created on the UI thread, where the shared
 * messages list and the adapter are updated.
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

public class RecommendFrament extends Fragment
{
	private PullToRefreshListView listView;
	private View footView;
	private TextView footTextView;
	private ProgressBar foot_progress;
	private SubscribeMessageAdapter adapter;
	public static final int SUCCESS = 6;
	public static final int FAIL = 7;
	/**
	 * Shared by every instance of this fragment; each loadListData reply overwrites it, with null
	 * on failure.
	 */
	public static List<Message> refresh_messages = new ArrayList<Message>();// 最近一次加载到的数据
	public final int DOWNLOADOVER = 24;
	/**
	 * Guards OpenApp so only one app lookup runs at a time; cleared whichever way the lookup ends.
	 */
	public boolean isGetAppInfoIng = false;
	private List<Message> messages = new ArrayList<Message>();
	private TextView subscribeText;
	private User user = null;
	private int id;
	/**
	 * Raised by loadListData and lowered in its handler; the scroll listener skips loading while
	 * it is set.
	 */
	private boolean isRefresh = false;
	private int page = 2;
	private WebDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frament_message, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		dialog=new WebDialog(getActivity());
		dialog.setCancelable(true);
		listView = (PullToRefreshListView) getView().findViewById(R.id.main_list_publicsubscribe);
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
		// 获取footview中的控件
		footTextView = (TextView) footView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
		// 获取全局user
		user = getAppContext().getLoginUser();
		// Called before adapter exists; its handler still finds adapter set because the reply can
		// only be processed on the main looper after this method finishes.
		getFirstData();
		// 初始化adapter
		adapter = new SubscribeMessageAdapter(getActivity(), messages, 1);
		listView.setAdapter(adapter);
		// 初始化完成之后添加脚部
		listView.addFooterView(footView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				// Excludes taps on the footer, which has no entry in messages, and on a carousel row
				// with no message of its own.
				if (position != 0 && view != footView && position + 3 < messages.size())
				{
					Message message = messages.get(position + 3);// position0是headerview，前4条在轮播中
					// Type 2 means open an app via OpenApp; other types show SubscribeContent with
					// the message as the "subscribe" extra.
					if (message.getMsg_type() != 2)
					{
						Intent intent = new Intent(getActivity(), SubscribeContent.class);
						intent.putExtra("subscribe", message);
						startActivity(intent);
					}
					else
					// 打开App
					{
						OpenApp(message);
					}
				}
			}
		});
		// 滑到最后一条并且没有在刷新自动加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Passes the event on to the pull-to-refresh list so its own scroll tracking still
				// runs.
				listView.onScrollStateChanged(view, scrollState);
				boolean scrollEnd = false;
				try
				{
					// Swallowed exceptions leave scrollEnd false, so a failed check never triggers
					// a load.
					if (view.getPositionForView(footView) == view.getLastVisiblePosition())
						scrollEnd = true;
				}
				catch (Exception e)
				{
				}
				if (scrollEnd && !isRefresh)
				{

					int page;
					// Next page from the row count: 30 rows gives 30 / 10 + 1 = 4; 27 rows gives
					// 27 / 10 + 2 = 4.
					if (messages.size() % 10 != 0)
					{
						page = messages.size() / 10 + 2;
					}
					else
					{
						page = messages.size() / 10 + 1;
					}

					loadListData(listView, adapter, footTextView, foot_progress, page, 10);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{

				// Always page 1; loadListData then decides whether the current list is replaced or
				// appended to.
				loadListData(listView, adapter, footTextView, foot_progress, 1, 10);
			}
		});
	}
	public AppContext getAppContext()
	{
		return (AppContext) getActivity().getApplicationContext();
	}

	// 当刷新的时候，判断原有数据和刷新数据的不同点
	private int isUpdate(List<Message> messages)
	{
		int i = 0, size = 0, isUpdate = 0;
		while (i < messages.size())
		{
			size = i;
			if (size < this.messages.size() && (messages.get(i).getSubscribe_id() == this.messages.get(size)
					.getSubscribe_id()))
			{
				if (messages.get(i).getSubscribe_id() == this.messages.get(size).getSubscribe_id()
						&& messages.get(i).getSubscribe_info_view() != (this.messages.get(size)
								.getSubscribe_info_view()))
				{//如果阅读量不同，则更新
					isUpdate++;
				}
			}
			else
			{
				isUpdate++;
			}
			i++;
		}
		return isUpdate;
	}
	// 从服务器获取数据
	private void loadListData(final PullToRefreshListView lv, final SubscribeMessageAdapter adapter, final TextView more,
			final ProgressBar progress, final int page, final int pageSize)
	{

		// 显示加载进度
		foot_progress.setVisibility(View.VISIBLE);
		isRefresh = true; // 正在刷新
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				foot_progress.setVisibility(View.GONE);
				refresh_messages = (List<Message>) msg.obj;
				isRefresh = false;// 加载完毕
				if (msg.what == SUCCESS)
				{

					/*
					 * 下拉刷新第一页的时候，此时要判断是否有数据更新
					 */
					int refreshsize = isUpdate(refresh_messages);// 返回有变化的数据条数
					// With existing rows, a page-1 reply replaces them only if isUpdate counted a
					// change; otherwise the reply is appended.
					if (page == 1 && messages.size() != 0)
					{
						if (refreshsize != 0)
						{
							messages.clear();
							messages.addAll(refresh_messages);
							adapter.setMessages(messages);
							adapter.notifyDataSetChanged(); // 通知UI刷新
							// Below ten, exactly ten and above ten total rows each set a different
							// footer text.
							if (messages.size() < 10)
							{
								footTextView.setText("已加载全部");
							}
							else if (messages.size() == 10)
							{
								footTextView.setText("更多...");
							}
							else
							{
								footTextView.setText("下拉加载更多...");// 即将加载更多
							}
						}
					}
					else
					{
						messages.addAll(refresh_messages);// 将最新的消息add进去
						adapter.setMessages(messages);
						adapter.notifyDataSetChanged();

						// The size of this page alone picks the text, so a page under ten rows
						// reads as the end of data.
						if (refresh_messages.size() < 10)
						{
							footTextView.setText("已加载全部");
						}
						else if (refresh_messages.size() == 10)
						{
							footTextView.setText("更多...");
						}
						else
						{
							footTextView.setText("下拉加载更多...");// 即将加载更多
						}
					}

				}
				else if (msg.what == FAIL)
				{
					progress.setVisibility(View.GONE);
					footTextView.setText("已加载全部");// 将刷新错误也归为已加载全部

				}
				// Closes the refresh state with the current time as its label for both outcomes.
				lv.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				super.handleMessage(msg);

			}
		};
		final AppContext appContext = getAppContext();
		new Thread()
		{
			@Override
			public void run()
			{

				android.os.Message msg = handler.obtainMessage();
				List<Message> list_messages = new ArrayList<Message>();
				list_messages = API.getSubscribeMessage(appContext,
						1377, page, 10);
				// An empty result becomes FAIL with no obj, which the handler reports as all
				// loaded.
				if (list_messages.size() != 0)
				{
					msg.what = SUCCESS;// 告诉handler执行更新数据
					msg.obj = list_messages;
				}
				else
				{
					msg.what = FAIL;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
	// 首次获取数据
	private void getFirstData()
	{
		// Stays up until the DOWNLOADOVER reply dismisses it.
		dialog.show();
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				if (msg.what == DOWNLOADOVER)
				{
					dialog.dismiss();
					List<Message> subscribe_unchangelists = (List<Message>) msg.obj;
					// From here messages and the adapter hold the downloaded list, which later
					// pages are appended to.
					messages = subscribe_unchangelists;
					adapter.setMessages(messages);
					adapter.notifyDataSetChanged();

					// Under ten rows there is no next page, so the spinner is hidden; zero rows
					// gets a separate message.
					if (messages.size() < 10)
					{
						foot_progress.setVisibility(View.GONE);
						footTextView.setText("已加载全部信息");
						if (messages.size() == 0)
						{
							foot_progress.setVisibility(View.GONE);
							footTextView.setText("暂无信息");
						}
					}
				}
				super.handleMessage(msg);
			}
		};

		final AppContext appContext = getAppContext();
		new Thread()
		{
			@Override
			public void run()
			{
				android.os.Message msg = handler.obtainMessage();
				user = appContext.getLoginUser();
				id = -1;
				// Requests page 1 of ten rows; the reply is tagged DOWNLOADOVER regardless of what
				// came back.
				List<Message> allSubscribe_lists = API.getSubscribeMessage(appContext,
						1377, 1, 10);
				msg.what = DOWNLOADOVER;
				msg.obj = allSubscribe_lists;
				handler.sendMessage(msg);
			}
		}.start();

	}
	// 打开应用
	private void OpenApp(final Message msg)
	{
		// A tap during a pending lookup is ignored.
		if (!isGetAppInfoIng)
		{
			final AppContext appContext = (AppContext) getActivity().getApplicationContext();
			final Handler handler = new Handler()
			{
				@Override
				public void handleMessage(android.os.Message msg)
				{
					if (msg.what == 1)
					{
						AppInfo app = (AppInfo) msg.obj;
						// If opening the app by its path fails, a toast appears and WebChannel
						// opens the app's url under its title.
						if (!appContext.openApp(app.getApp_and_path()))
						{
							Toast.makeText(appContext, "打开失败，正在前往App下载页", Toast.LENGTH_LONG).show();
							startActivity(new Intent(getActivity(), WebChannel.class).putExtra("title", app.getApp_title()).putExtra("url", app.getApp_and_url()));
						}
						isGetAppInfoIng = false;
					}
					else
					{
						// When the lookup returned null (what 0) the flag is cleared and nothing
						// else happens.
						isGetAppInfoIng = false;
					}
				}
			};
			// Raised before the thread starts so a quick second tap finds it set.
			isGetAppInfoIng = true;
			new Thread()
			{
				@Override
				public void run()
				{
					AppInfo app = API.getAppInfo(appContext, msg.getSubscribe_info_id());
					android.os.Message msg = new android.os.Message();
					if (app == null)
					{
						msg.what = 0;
					}
					else
					{
						msg.what = 1;
						msg.obj = app;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
