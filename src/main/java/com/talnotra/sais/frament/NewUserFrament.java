/*
 * Shows a pull-to-refresh list of subscription messages fetched ten at a time from
 * API.getSubscribeMessage with the fixed argument 1376, and opens a detail screen or an external
 * app when a row is tapped. onActivityCreated wires the list, its footer and the listeners, then
 * getFirstData loads page one. Later pages come from loadListData when the footer scrolls into
 * view, and pull-to-refresh reloads page one. Each network call runs on a new Thread and posts its
 * result to a Handler created on the UI thread, so the list and views are changed there. The
 * messages list is shared by the adapter, the click handler and the paging math.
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

public class NewUserFrament extends Fragment
{
	private PullToRefreshListView listView;
	private View footView;
	private TextView footTextView;
	private ProgressBar foot_progress;
	private SubscribeMessageAdapter adapter;
	public static final int SUCCESS = 6;
	public static final int FAIL = 7;
	/**
	 * Static, so every instance of this fragment shares it; loadListData's handler overwrites it
	 * with each reply, and with null when a load fails.
	 */
	public static List<Message> refresh_messages = new ArrayList<Message>();// 最近一次加载到的数据
	public final int DOWNLOADOVER = 24;
	/**
	 * Set while OpenApp's lookup is pending so repeated taps start only one lookup; the reply
	 * handler clears it on both outcomes.
	 */
	public boolean isGetAppInfoIng = false;
	private List<Message> messages = new ArrayList<Message>();
	private User user = null;
	private int id;
	/**
	 * True from the start of loadListData until its reply is handled; only the scroll listener
	 * checks it, so pull-to-refresh can still start a load.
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
		// Shown by getFirstData and dismissed when the first page arrives; setCancelable(true)
		// lets the user close it with back.
		dialog=new WebDialog(getActivity());
		dialog.setCancelable(true);
		listView = (PullToRefreshListView) getView().findViewById(R.id.main_list_publicsubscribe);
		footView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer, null);
		// 获取footview中的控件
		footTextView = (TextView) footView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
		// 获取全局user
		user = getAppContext().getLoginUser();
		// getFirstData's reply handler uses adapter, which is only assigned below; this works
		// because the reply is posted to the main looper and cannot be handled before this method
		// returns.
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
				// The footer check skips taps on the footer, whose position would index past the
				// end of messages; the size check skips a carousel row with no message of its own.
				if (position != 0 && view != footView && position + 3 < messages.size())
				{
					Message message = messages.get(position + 3);// position0是headerview，前4条在轮播中
					// Type 2 rows launch an app through OpenApp; every other type opens
					// SubscribeContent with the message as the "subscribe" extra.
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
				// Forwards the event to the list's own handler first so pull-to-refresh keeps
				// tracking scrolling.
				listView.onScrollStateChanged(view, scrollState);
				boolean scrollEnd = false;
				// Any exception from getPositionForView leaves scrollEnd false, so no load starts.
				try
				{
					if (view.getPositionForView(footView) == view.getLastVisiblePosition())
						scrollEnd = true;
				}
				catch (Exception e)
				{
				}
				if (scrollEnd && !isRefresh)
				{

					int page; 
					// Derives the next page from the rows held: 20 rows gives 20 / 10 + 1 = 3,
					// while 25 rows gives 25 / 10 + 2 = 4.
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

				loadListData(listView, adapter, footTextView, foot_progress, 1,10);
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
			// 获取刷新下来的数据和原有列表同一位置的数据比较
			if (size < this.messages.size() && (messages.get(i).getSubscribe_id() == this.messages.get(size)
					.getSubscribe_id()))// 如果id一样，则判断阅读量是否不同
			{
				if (messages.get(i).getSubscribe_id() == this.messages.get(size).getSubscribe_id()
						&& messages.get(i).getSubscribe_info_view() != (this.messages.get(size)
								.getSubscribe_info_view()))// 如果阅读量不同
				{
					isUpdate++;
				}
			}
			else
			// id不同，肯定不同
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
				// A page-1 reload over existing rows replaces the list only when isUpdate found a
				// change; any other page, or page 1 on an empty list, is appended.
				if (msg.what == SUCCESS)
				{

					/*
					 * 下拉刷新第一页的时候，此时要判断是否有数据更新
					 */
					int refreshsize = isUpdate(refresh_messages);// 返回有变化的数据条数
					if (page == 1 && messages.size() != 0)
					{

						if (refreshsize != 0)
						{
							messages.clear();
							messages.addAll(refresh_messages);
							adapter.setMessages(messages);
							adapter.notifyDataSetChanged(); // 通知UI刷新
							// Footer text follows the total row count: below ten, exactly ten, or
							// above ten each get their own text.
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

						// Here the footer uses the size of the page just received, so a short page
						// marks the end of the data.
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
				// Ends the pull-to-refresh state with the current time as its label, on success
				// and failure alike.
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
				list_messages = API.getSubscribeMessage(appContext, 1376,
						page, 10);
				// An empty page is sent as FAIL with msg.obj left unset, which the handler shows
				// as all loaded.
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
					// Replaces the field with the downloaded list, so later appends in
					// loadListData grow this same list that the adapter now holds.
					messages = subscribe_unchangelists;
					adapter.setMessages(messages);
					adapter.notifyDataSetChanged();

					// Fewer than ten rows means no further page, so the spinner is hidden; an
					// empty list gets its own footer text.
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
				// Always requests page 1 with ten rows, and the reply is sent as DOWNLOADOVER
				// whatever the call returned.
				List<Message> allSubscribe_lists = API.getSubscribeMessage(appContext,
						1376, 1, 10);
				msg.what = DOWNLOADOVER;
				msg.obj = allSubscribe_lists;
				handler.sendMessage(msg);
			}
		}.start();

	}
	// 打开应用
	private void OpenApp(final Message msg)
	{
		// Drops the tap while a lookup from an earlier tap is still pending.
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
						// Tries to open the app by the path in AppInfo; if that fails, a toast is
						// shown and WebChannel opens the app's url with its title.
						if (!appContext.openApp(app.getApp_and_path()))
						{
							Toast.makeText(appContext, "打开失败，正在前往App下载页", Toast.LENGTH_LONG).show();
							startActivity(new Intent(getActivity(), WebChannel.class).putExtra("title", app.getApp_title()).putExtra("url", app.getApp_and_url()));
						}
						isGetAppInfoIng = false;
					}
					else
					{
						// A null lookup (what 0) only clears the flag, so the tap has no visible
						// effect.
						isGetAppInfoIng = false;
					}
				}
			};
			// Set before the thread starts so a tap arriving during the lookup is dropped.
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
