/*
 * Shows one subscription account passed in the "subscribe_info" extra: its name in the title bar,
 * subscriber count, introduction and round logo. The subscribe button toggles the subscription on
 * a worker thread. It picks the direction from whether the account's id is already in the
 * logged-in user's list; on success it shows a toast and closes the screen. The history link
 * fetches the first page of messages on a worker thread and hands it to HistoryNews, or shows a
 * toast when nothing comes back. Each worker thread reports through a Handler created on the main
 * thread, so the UI work in handleMessage runs there.
 */
package com.talnotra.sais;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.app.AppContext;
import com.talnotra.app.AppHelper;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.utils.SystemBarTintManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号信息，包括订阅号简介、历史消息的展示
 * */
public class SubscribeInfoContent extends Activity{
	
	private TextView seeHistory;//查看历史
	
	private List<Message> messages=new ArrayList<Message>();
	
	public static List<Message> refresh_messages=new ArrayList<Message>();//主页刷新list
	
	private Subscribe subscribe;
	
	private LinearLayout frament;
	
	private TextView titTextView;
	private ImageView titleLeftImage;
	private ImageView titleRightImage;// 头部菜单按钮
	
	private TextView subscribe_NUm;//订阅人数
	private TextView subscribe_Name;//订阅号名称
	private ImageView subscribe_Logo;//订阅号图标
	private TextView subscribe_Function;//订阅号功能介绍
	
	private Button subscribebtn;//取消、订阅
	
	private int id;
	
	public static final int PAGESIZE = 3;// 每页显示的数目
	
	public static final int SUCCESS = 6;
	public static final int FAIL = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribr_info);
		// Every later step reads fields from this object, so the activity needs the extra to be
		// present.
		subscribe=(Subscribe) getIntent().getSerializableExtra("subscribe_info");
		initTitle();
		// initViews must run before initSystemBar, because initSystemBar pads frament and frament
		// is only assigned in initViews.
		initViews();
		// 初始化系统栏颜色
		initSystemBar();
	}
	
	/**
	 * Only on KitKat or later: the status bar is made translucent and tinted. The root layout is
	 * then pushed down by the status bar height so the content does not sit under the bar.
	 */
	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 设置状态栏透明
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 设置系统栏管理器可见
			tintManager.setStatusBarTintEnabled(true);

			// 设置状态栏颜色
			tintManager.setStatusBarTintResource(R.color.top_bar_normal_bg);
			// 获取系统栏配置
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// With on true, OR-ing sets the translucent-status bit; with false, AND-ing with its
		// complement clears only that bit and leaves the other window flags as they were.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	/** 初始化顶部标题 */
	private void initTitle() {
		titTextView = (TextView) findViewById(R.id.main_textView);
		titTextView.setText(subscribe.getName());
		titleLeftImage = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		titleRightImage = (ImageView) findViewById(R.id.main_imageview_copy);
		titleRightImage.setVisibility(View.INVISIBLE);
		titleLeftImage.setImageResource(R.drawable.title_left_imageview);
		titleLeftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 订阅还是取消订阅
	 * @param appContext
	 * @param sub
	 * @return
	 * 已在用户订阅列表中返回0，否则返回1
	 */
	private int CheckSubscribe(AppContext appContext,Subscribe sub){
		// Callers must check that a user is logged in first; chooseSubscribe does this before the
		// worker thread calls here.
		ArrayList<Subscribe> listSubscribe=appContext.getLoginUser().getSubscribes();
		int type=1;//执行取消订阅还是订阅操作
		// The loop scans the whole list without breaking. For example, if the user's list has ids
		// 3 and 5 and sub has id 5, type becomes 0 (cancel); for id 4 it stays 1 (subscribe).
		for(int i=0;i<listSubscribe.size();i++){
			if(listSubscribe.get(i).getId()==sub.getId())
				type=0;
		}
		return type;
	}
	
	/**
	 * what-code the subscribe thread sends when the request succeeds.
	 */
	final int SUBSUCCESS=1;
	
	/**
	 * 点击订阅或取消订阅
	 */
	private void chooseSubscribe() {
		// With no logged-in user, the login prompt is shown instead and no request is made.
		if(((AppContext) getApplicationContext()).getLoginUser()!=null){
			// Built on the UI thread inside the click callback, so the toast and finish() run on
			// the main thread.
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					if (msg.what == SUBSUCCESS) {
						Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			};
			new Thread() {
				public void run() {
					android.os.Message msg = handler.obtainMessage();
					// The direction is decided on the worker thread, from the user's subscription
					// list as it is at the time of the click.
					int type=CheckSubscribe((AppContext) getApplicationContext(),subscribe);
					// The toast and finish() follow once upSubscribe succeeded; a failed request
					// leaves the screen as it is.
					if (API.upSubscribe((AppContext) getApplicationContext(), subscribe,type )) {
						handler.sendEmptyMessage(SUBSUCCESS);
					}
					super.run();
				}
			}.start();
		}else{
			AppHelper.showMyInfoLogin(this);
		}
	}
	
	private void initViews(){
		subscribebtn=(Button) findViewById(R.id.subscribe_button);
		// Type 1 switches the label to the subscribed text; any other type keeps the text the
		// layout gives the button.
		if(subscribe.getType()==1){
			subscribebtn.setText(getResources().getString(R.string.subscribeed));
		}
		subscribebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseSubscribe();		
			}
		});

		subscribe_NUm=(TextView) findViewById(R.id.subscribe_function_num);
		subscribe_Logo=(ImageView) findViewById(R.id.subscribe_logo);
		subscribe_Name=(TextView) findViewById(R.id.subscribe_name);
		frament=(LinearLayout) findViewById(R.id.subscribr_info_main);
		subscribe_Name.setText(subscribe.getName());
		// Adding an empty string turns the numeric count into text. Passing an int straight to
		// setText would be read as a string resource id.
		subscribe_NUm.setText(subscribe.getSubscribe_numb()+"");
		
		subscribe_Function=(TextView) findViewById(R.id.subscribe_function_info);
		subscribe_Function.setText(subscribe.getChannel_introduction());
		
		seeHistory=(TextView) findViewById(R.id.seehistory);
		seeHistory.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				getSubscribeHistorysData();
			}
		});
		
		// A radius of 360 rounds the logo. The placeholder image covers both an empty URI and a
		// failed load, and loaded bitmaps are kept in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nochannelimg) // resource or drawable
				.displayer(new RoundedBitmapDisplayer(360))
				.showImageOnFail(R.drawable.nochannelimg) // resource or drawable
				.cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(
				subscribe.getImage(), subscribe_Logo, options);
	}
	
	/**
	 * 获取订阅号的历史消息
	 */
	private void getSubscribeHistorysData(){
		// The account and its id are read again from the launching intent before each history
		// request.
		subscribe=(Subscribe) getIntent().getSerializableExtra("subscribe_info");
		id=subscribe.getId();
			
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {				
					// When the fetched list is empty, the message keeps the default what value of
					// 0, so this branch is skipped and the "no history" toast appears instead.
					if (msg.what == SUCCESS) {
						messages=(List<Message>) msg.obj;
					Intent intent = new Intent(SubscribeInfoContent.this,
							HistoryNews.class);
					intent.putExtra("subscribe", subscribe);
					intent.putExtra("messages", (Serializable)messages);
					startActivity(intent);
				}else {
					Toast.makeText(getApplicationContext(), "该类型下暂无历史消息", Toast.LENGTH_SHORT).show();
				}
					super.handleMessage(msg);
				}
			};

			new Thread() {
				public void run() {
					android.os.Message msg = handler.obtainMessage();	
					List<Message> first_messages=new ArrayList<Message>();			
					// Requests page 1 with HistoryNews's page size, which HistoryNews goes on paging by.
					first_messages = API.getSubscribeMessage(getApplicationContext(), id, 1, HistoryNews.PAGESIZE);
					if (first_messages.size() != 0) {			
						msg.what = SUCCESS;
						msg.obj = first_messages;
					} 
					// The message is sent in both cases, so the handler always reacts: it opens
					// the history screen or shows the toast.
					handler.sendMessage(msg);
				}
			}.start();
		}
}
