/*
 * Shows a pull-to-refresh list of messages that arrives in the launching intent, then loads
 * further pages from API on a worker thread. Pages load when the user scrolls to the footer, and a
 * pull-down reloads page 1. The intent's subscribe_id picks the source: -1 for all subscribed
 * messages, -2 for liked messages, any other value for that subscription alone. For -2, the
 * initial messages are also recorded as collected in the local database. A per-load handler on the
 * UI thread saves each reply to the database, merges it into the shared messages list the adapter
 * displays, and sets the footer text.
 */
package com.talnotra.sais;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnotra.DB.DbHelper;
import com.talnotra.MyListView.PullToRefreshListView;
import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.SubscribeMessageAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.AppInfo;
import com.talnotra.sais.bean.Message;
import com.talnotra.utils.SystemBarTintManager;
import com.talnotra.utils.UString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelContentList extends Activity {
	private TextView titleText;
	private ImageView titleleft_imageView,titleright_imageView;
	private LinearLayout frament;
	/**
	 * The adapter shows this same list object, so each change to it needs notifyDataSetChanged to
	 * appear on screen. onCreate replaces it with the intent's list before initView builds the
	 * adapter.
	 */
	private List<Message> messages=new ArrayList<Message>();
	private int id;
	/**
	 * Holds the most recent reply that was accepted. It is null after a FAIL reply, because that
	 * message carries no list.
	 */
	public static List<Message> refresh_messages=new ArrayList<Message>();// 刷新获得的数据
	private TextView footTextView;
	private View footView;// 加载更多
	private ProgressBar foot_progress;
	/**
	 * Set while a load is running. Scroll-end loads are skipped while it is set, but a pull-down
	 * still starts a load.
	 */
	private boolean isRefresh=false;
	/** Counts the loads started. Only the reply to the latest load is shown. */
	private int loads=0;
	private SubscribeMessageAdapter adapter;
	private PullToRefreshListView listView;
	public static final int SUCCESS = 6;
	public static final int FAIL = 7;
	private String title;
	private TextView showMessage;
	private Intent getIntent;
	private int page=2;
	/**
	 * Guards OpenApp so that only one app lookup runs at a time.
	 */
	boolean isGetAppInfoIng=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribemsg_fragment);
		getIntent = getIntent();
		id = getIntent.getIntExtra("subscribe_id", 0);
		title=getIntent.getStringExtra("title");
		messages = (List<Message>)getIntent.getSerializableExtra("messages");
		// Liked messages are recorded as collected as they arrive, so the local database matches
		// the liked list shown.
		if (id == -2&&messages!=null) {
			for (int i = 0; i < messages.size(); i++) {
				transferdata(messages.get(i),
						getApplicationContext());
			}
		}
		initView();
		// A first batch of 10 or fewer items means nothing more is expected. The footer hides its
		// spinner and shows an end note, or an empty note when the list has no items.
		if(messages.size()<10){
			foot_progress.setVisibility(View.GONE);
			footTextView.setText("已加载全部信息");
			if(messages.size()==0){
				foot_progress.setVisibility(View.GONE);
				footTextView.setText("暂无信息");
			}
		}else if(messages.size()==10){
			foot_progress.setVisibility(View.GONE);
			footTextView.setText("已加载全部信息");
		}	
		// This runs after initView because it pads frament, which initView looks up.
		initSystemBar();
	}
	@Override
	protected void onResume() {
		//百度统计
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * 百度统计
	 */
	@Override
	protected void onPause() {
		//百度统计
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * On API 19 and above, makes the status bar translucent and tints it with the top bar colour.
	 * It then pads the root layout by the status bar height so that content starts below the bar.
	 */
	private void initSystemBar()
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_normal_bg);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
		}
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on)
	{
		// Sets or clears only the translucent-status flag, leaving the window's other flags as
		// they were.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			winParams.flags |= bits;
		} else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	/**
	 * Inserts a row with collect type 1 only when select finds none for the message's
	 * subscribe_info_id, so repeated calls add no duplicate. The cursor and the helper are closed
	 * on every call.
	 */
	private void transferdata(Message message,Context content) {
		DbHelper dbhelper=new DbHelper(content);
		Cursor cursor=dbhelper.select(message.getSubscribe_info_id()+"");
		if(!cursor.moveToFirst()){
			ContentValues values = new ContentValues();
			values.put("subscribe_msg_id",
					message.getSubscribe_info_id());
			values.put("subscribe_msg_collect_type", 1);
			values.put("subscribe_msg_praise_type",
					message.getMsg_praise_type());
			dbhelper.insert(values);
		}
		cursor.close();
		dbhelper.close();
	}
	private void initView() {
		titleText=(TextView)findViewById(R.id.main_textView);
		titleleft_imageView=(ImageView)findViewById(R.id.slidingmenu_menu_copy);
		titleright_imageView=(ImageView)findViewById(R.id.main_imageview_copy);
		frament = (LinearLayout)findViewById(R.id.subscribemsg_main);
		if(!UString.isEmpty(title)){
			titleText.setText(title);
		}
		titleleft_imageView.setImageResource(R.drawable.greyback);
		titleright_imageView.setVisibility(View.INVISIBLE);
		titleleft_imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The adapter is given the shared messages list, so later additions and clears show up
		// after notifyDataSetChanged.
		adapter= new SubscribeMessageAdapter(
				ChannelContentList.this, messages);
		showMessage = (TextView) findViewById(R.id.sub_refresh_show_message);
		listView = (PullToRefreshListView) findViewById(R.id.list_subscribe_msg);
		footView = LayoutInflater.from(ChannelContentList.this)
				.inflate(R.layout.listview_footer, null);
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(footView);
		listView.setAdapter(this.adapter);
		
		footTextView = (TextView) this.footView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) this.footView
				.findViewById(R.id.listview_foot_progress);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The pull-to-refresh list still receives each scroll event, because this listener
				// replaces the list's own.
				listView.onScrollStateChanged(view, scrollState);
				if(!messages.isEmpty()){
					boolean scrollEnd=false;
					// Any exception while locating the footer counts as not at the end, so no load
					// starts.
					try{
						// The footer being the last visible row means the user has scrolled to the
						// bottom.
						if(view.getPositionForView(footView)==view.getLastVisiblePosition())
							scrollEnd=true;
					}catch(Exception e){
						scrollEnd=false;
					}
					if(scrollEnd&&!isRefresh) {
						int page;
						// Picks the next page from the list size. For example, 10 items request
						// page 2, 20 request page 3, and 23 request page 4.
						if (messages.size() % 10 != 0) {
							page = messages.size() / 10 + 2;
						} else {
							page = messages.size() / 10 + 1;
						}
						loadListData(listView, adapter, footTextView,
								foot_progress, page, 10);
		
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount); 
			}
		});

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Pulling down always reloads page 1. A load still in flight is replaced: its reply
				// is dropped.
				loadListData(listView, adapter, footTextView,
						foot_progress, 1, 10);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {			
				// Position 0 and the footer row are not messages. The other positions map to
				// messages at position - 1, so position 1 opens the first message.
				if (position == 0 || view == footView){
					return;
				}
				else{
					Message message=messages.get(position - 1);
					// Message type 2 stands for an app link. Every other type opens
					// SubscribeContent with the message as its extra.
					if(message.getMsg_type()!=2){
						Intent intent = new Intent(ChannelContentList.this,
								SubscribeContent.class);
						intent.putExtra("subscribe", message);
						startActivity(intent);
					}else{
						OpenApp(message);
					}			
				}
			}
		});
		
	}
	/**
	 * Looks up the app on a worker thread and tries to open it on the handler's thread. The flag
	 * is set before the lookup starts and cleared whether it succeeds or returns null.
	 */
	private void OpenApp(final Message msg){
		// A tap while a lookup is still running is ignored.
		if(!isGetAppInfoIng){
			isGetAppInfoIng=true;
			final AppContext appContext = (AppContext)getApplicationContext();
			// The handler is created on the UI thread, where item clicks arrive, so the opening
			// and the toast run there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						AppInfo appInfo=(AppInfo)msg.obj;
						// If the app cannot be opened, a toast is shown and WebChannel opens the
						// app's download URL with its title.
						if(!appContext.openApp(appInfo.getApp_and_path())){
							Toast.makeText(appContext, "打开失败，正在前往App下载页", Toast.LENGTH_LONG).show();
							startActivity(new Intent(ChannelContentList.this, WebChannel.class).putExtra("title", appInfo.getApp_title()).putExtra("url", appInfo.getApp_and_url()));
						}		
						isGetAppInfoIng=false;
					} else {
						isGetAppInfoIng=false;	
					}
				}
			};
	
			new Thread() {
				public void run() {
						// The lookup runs on this worker thread so that the network call stays off
						// the UI thread.
						final AppInfo appInfo=API.getAppInfo(appContext, msg.getSubscribe_info_id());
						android.os.Message msg = new android.os.Message();
						if (appInfo==null) {
							msg.what = 0;
						} else {
							msg.what = 1;
							msg.obj = appInfo;
						}
						handler.sendMessage(msg);
				}
			}.start();
		}	
	}
	/**
	 * Shows the footer spinner, numbers this load, and fetches the requested page on a worker
	 * thread. The handler then applies the reply only if no newer load has started since.
	 */
	private void loadListData(final PullToRefreshListView lv,
			final SubscribeMessageAdapter adapter, final TextView more,
			final ProgressBar progress, final int page, final int pageSize) {
		foot_progress.setVisibility(View.VISIBLE);
		footTextView.setText("正在加载");
		isRefresh=true;
		final int load=++loads;
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(load!=loads)
					return;
				foot_progress.setVisibility(View.GONE);
					
				// For a FAIL reply, obj was never set, so this becomes null and the save loop
				// below is skipped.
				refresh_messages =  (List<Message>)msg.obj;
				if(refresh_messages!=null){
					for (int i = 0; i < refresh_messages.size(); i++) {
						DbHelper.save2Db(refresh_messages.get(i),
								ChannelContentList.this);
					}		
				}
				isRefresh=false;
				if (msg.what ==SUCCESS) {
					String toastString="";
					// Counts how many positions differ from the current list. That count decides
					// both the notice and whether page 1 replaces the list.
					int refreshsize = isUpdate(refresh_messages);
					if (refreshsize > 0)
						toastString += "刷新完毕,加载了" + refreshsize + "条数据";
					else if (refreshsize <= 0)
						toastString += "没有新更新";
					// A page-1 reload over a non-empty list replaces the list only when something
					// changed; otherwise only the notice is shown. Later pages, and page 1 over an
					// empty list, are appended instead.
					if (page == 1&&messages.size()!=0) {
						if (refreshsize != 0) {
							messages.clear();
							messages.addAll(refresh_messages);
							adapter.notifyDataSetChanged();
							showMessage(toastString);
							if (messages.size() < 10) {
								footTextView.setText("已加载全部");
							} else if (messages.size() == 10) {
								footTextView.setText("更多...");
							} else {
								footTextView.setText("下拉加载更多...");
							}
						} else {
							showMessage(toastString);
						}	
					}else{
						messages.addAll(refresh_messages);
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == FAIL) {
					progress.setVisibility(View.GONE);
				}
				
				// Ends the pull-down animation and labels it with the current time.
				lv.onRefreshComplete("最近更新：" + new Date().toLocaleString());
				// A reply of 10 or more items suggests another page may follow. A smaller reply,
				// or none, sets the end-of-list text.
				if (refresh_messages != null
						&& refresh_messages.size() >= 10) {
					footTextView.setText("下拉加载更多...");
				} else {
					footTextView.setText("已加载全部");
				}
				super.handleMessage(msg);
			};
			};
		
		new Thread(){
			public void run() {
				android.os.Message msg = handler.obtainMessage();
				List<Message> list_messages=new ArrayList<Message>();
				// The intent's id picks the source, in the same way as on the first screen.
				if(id==-1){
					list_messages= API.getAllSubscribeMessage(getApplicationContext(), page, pageSize);
				}
				else if(id==-2){
					list_messages= API.getLikeMessageList((AppContext)getApplicationContext(), page, pageSize);
				}else{
					list_messages= API.getSubscribeMessage(
							 	getApplicationContext(), id, page, pageSize);
				}
				// An empty page is reported as FAIL, which stops the spinner without changing the
				// list.
				if(list_messages.size()!=0){
					msg.what = SUCCESS;
					msg.obj = list_messages;
				}else{
					msg.what=FAIL;
				}
				List<Message> cursorMessages=new ArrayList<Message>();
				cursorMessages=list_messages;
				for (int i = 0; i < cursorMessages.size(); i++) {
					Message subscribemessage = cursorMessages.get(i);

					DbHelper.save2Db(subscribemessage,ChannelContentList.this);
				}
				// The handler receives the message only after every item has been saved on this
				// thread.
				handler.sendMessage(msg);
			};
		}.start();
	};
	/**
	 * Counts positions whose message id differs from the current list, plus every item past its
	 * end. For example, current [5,4] and new [6,5,4] give 3, because every position shifts.
	 */
	private int isUpdate(List<Message> updateMessages) {
		int isUpdate = 0, i;
		for (i = 0; i < updateMessages.size(); i++) {
			if (i < messages.size()
					&& updateMessages.get(i).getSubscribe_info_id() == messages
							.get(i).getSubscribe_info_id()) {
			} else {
				isUpdate++;
			}

		}
		return isUpdate;
	}
	private void showMessage(String msg) {
		// A null or empty text shows nothing.
		if (msg != null && !msg.equals("")) {

			showMessage.setText(msg);
			// a1 slides the notice in; when it ends, a2 slides it out and then hides the view.
			final Animation a1 = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.headviewup);
			final Animation a2 = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.headviewdown);
			showMessage.setAnimation(a1);
			a1.start();
			a1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					showMessage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// a2 waits 1 second before it starts, so the notice holds without blocking the
					// UI thread.
					a2.setStartOffset(1000);
					showMessage.setAnimation(a2);
					a2.start();

				}
			});
			a2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					showMessage.setVisibility(View.GONE);
				}
			});
		}
	}
}
