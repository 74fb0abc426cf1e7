/*
 * Shows a paged list of messages for one subscription, starting from the subscription and first
 * messages passed in the intent. Scrolling until the footer is the last visible row asks for the
 * next page, and pulling down asks for page 1 again. loadListData fetches a page on a background
 * thread and posts it to a main-thread handler. The handler drops any reply that is not from the
 * newest load, then replaces or appends to the shared messages list. It also updates the footer
 * text and can show a sliding banner through showMessage.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnotra.MyListView.PullToRefreshListView;
import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.SubscribeMessageAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryNews extends Activity{
	/**
	 * Size of every page request; a list shorter than this is treated as fully loaded.
	 */
	public static final int PAGESIZE = 10;
	//刷新手段：向下拉加载更多消息
	private ProgressBar foot_progress;
	private TextView footTextView;
	private View footView;
	private TextView showMessage;
	
	private List<Message> messages = new ArrayList<Message>(); 
	private int id;
	private SubscribeMessageAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Set when a load starts and cleared when its reply is handled; only the scroll-to-bottom path
	 * checks it, while pull-to-refresh always starts a load.
	 */
	private boolean isRefresh = false;		//是否正在更新，保证不会发生多次刷新
	private int loads = 0;		// Counts the loads started. Only the reply to the latest load is shown.
	private int page = 2;
	public static final int SUCCESS = 6;
	public static final int FAIL = 7;
	
	//active title 
	ImageView leftTitleImage;
	ImageView rightTitleImage;
	TextView titileTextView;
	Subscribe subscribe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_historynews);
    	// The subscription's id picks which API call loadListData makes.
    	subscribe = (Subscribe) getIntent().getSerializableExtra("subscribe");
    	id = subscribe.getId();
    	// The adapter is built over this same list object, so the handler's clear and addAll
    	// followed by notifyDataSetChanged change what is shown.
    	messages = (List<Message>) getIntent().getSerializableExtra("messages");
    	// Must run before the footer check below, because it assigns foot_progress and
    	// footTextView.
    	initViews();
    	//判断显示文本
		if (messages.size() < PAGESIZE) {
			//所有的新闻，已加载完毕，隐藏进度条，修改提示信息为'已加载全部'
			foot_progress.setVisibility(View.GONE);
			footTextView.setText("已加载全部信息");
			//初始未产生消息记录而直接加载，隐藏加载条并修改内容
			if (messages.size() == 0) {
				// An empty list overrides the "all loaded" text set just above.
				foot_progress.setVisibility(View.GONE);
				footTextView.setText("该订阅类型下暂无订阅信息");
			}
		}
    	super.onCreate(savedInstanceState);
    }
    
    private void initViews() {
    	showMessage = (TextView) findViewById(R.id.sub_refresh_show_message);
    	leftTitleImage = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		rightTitleImage = (ImageView) findViewById(R.id.main_imageview_copy);
		titileTextView = (TextView) findViewById(R.id.main_textView);
		titileTextView.setText(subscribe.getName());
		leftTitleImage.setImageResource(R.drawable.title_left_imageview);
		leftTitleImage.setPadding(40, 40, 40, 40);
		rightTitleImage.setVisibility(View.INVISIBLE);
		leftTitleImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}});
		adapter = new SubscribeMessageAdapter(HistoryNews.this,messages);
		listView = (PullToRefreshListView) findViewById(R.id.history_list_news);
		footView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		// The footer is added before setAdapter, which older Android versions require.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		footTextView = (TextView)footView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar)footView.findViewById(R.id.listview_foot_progress);
		//对ListView绑定点击器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Row 0 is skipped and the rest are shifted by one, so tapping row 3 opens
				// messages.get(2); taps on the footer do nothing.
				if(position!=0 &&  view != footView){
					Intent intent = new Intent(HistoryNews.this, SubscribeContent.class);
					intent.putExtra("subscribe",messages.get(position-1));
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes scroll events on to the list itself so its own pull handling still sees
				// them.
				listView.onScrollStateChanged(view, scrollState);
				//当有数据时监听
				if(!messages.isEmpty())
				{
					boolean isBottom = false;
					try {
						// The bottom counts as reached when the footer is the last visible row;
						// any exception from the lookup counts as not reached.
						if (view.getPositionForView(footView) == view
								.getLastVisiblePosition()){
							isBottom = true;
						}
					} catch (Exception e) {
						isBottom = false;
					}
					if (isBottom && !isRefresh) {
						int page;
						// Next page from the current count: 10 messages gives 10/10+1 = 2, and 15
						// gives 15/10+2 = 3.
						if(messages.size()%PAGESIZE!=0)
							page = messages.size()/PAGESIZE+2;
						else
							page = messages.size()/PAGESIZE+1;
							//加载新数据，需传入参数：当前的视图列表，数据列表，更新显示内容，进度条，要加载的页码，一次加载新闻条数
						loadListData(listView,adapter,footTextView,foot_progress, page, PAGESIZE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// This always loads page 1, and a load still in flight has its reply dropped. The
				// handler replaces the list if it differs, or appends if the list was empty, and
				// completes the refresh.
				loadListData(listView,adapter,footTextView,foot_progress, 1, PAGESIZE);
				Log.d("刷新", "setOnRefreshListener");
			}
		});
    }
    public static List<Message> refresh_messages = new ArrayList<Message>();

    //统计新列表中与当前列表不一致的条目数
	private int isUpdate( List<Message> updateMessages) {
		// Counts positions where the new list has no old entry or a different subscribe_info_id;
		// old [a,b] and new [a,c,d] give 2.
		int rel = 0;
		for(int i=0;i<updateMessages.size();i++)
		{
			if(i>=messages.size() ||updateMessages.get(i).getSubscribe_info_id()!=messages.get(i).getSubscribe_info_id())
				rel++;//数据改变
		}
		return rel;
	}
    
	private void loadListData(final PullToRefreshListView listView,final SubscribeMessageAdapter adapter, final TextView more,final ProgressBar progress, final int page ,final int pageSize)
	{	
		// Uses the footer fields directly rather than the more and progress parameters.
		foot_progress.setVisibility(View.VISIBLE);
		footTextView.setText("正在加载");
		isRefresh = true;
		// Each load takes a new number; the handler compares it with loads so an older reply is
		// ignored.
		final int load = ++loads;
		// The handler is created on the main thread, so handleMessage runs there and can touch
		// views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (load != loads)
					return;
				foot_progress.setVisibility(View.GONE);
				// On FAIL msg.obj is unset, so this becomes null; isUpdate is only called in the
				// SUCCESS branch.
				refresh_messages=(List<Message>)msg.obj;
				isRefresh = false;
				if(msg.what == SUCCESS){
					int refreshsize =isUpdate(refresh_messages);
					String toastString  = "";
					if(refreshsize > 0){
						toastString = ("刷新完毕,加载了"+refreshsize+"条数据");
					}else if(refreshsize <= 0){
						toastString = ("没有新更新");
					}
					// A page-1 reply replaces a non-empty list only when isUpdate finds a
					// difference; every other reply, including later pages and a refresh of an
					// empty list, is appended.
					if(page == 1&&messages.size()!=0){
						//刷新最新数据，必须是list不为空才有刷新的可能
						if(refreshsize !=0){
							//有数据更新，用新的数据替换
							messages.clear();
							messages.addAll(refresh_messages);
							adapter.notifyDataSetChanged();
							showMessage(toastString);
							//判断显示文本
							if(messages.size()<PAGESIZE){
								footTextView.setText("已加载全部");
							}else if(messages.size()==PAGESIZE){
								footTextView.setText("更多...");
							}else
								footTextView.setText("下拉加载更多...");
						}else{
							showMessage(toastString);
						}
					}else{
						//1.添加更多数据;2.初始化时，3.原来列表为空时刷新为满10条，新加数据
						//没有明确的判断是因为有可能一开始“该订阅类型下暂无信息”，但是过段时间会有更新，因此刷新的时候应是有加载新数据的可能
						messages.addAll(refresh_messages);
						adapter.notifyDataSetChanged();
					}

				}else if(msg.what == FAIL){
					//没有加载到新的数据，隐藏进度条
					progress.setVisibility(View.GONE);
				}
				// Ends the pull-to-refresh state whether the load succeeded or failed.
				listView.onRefreshComplete("最近更新：" + new Date().toLocaleString());  

				//判断显示文本
				if(refresh_messages!=null && refresh_messages.size()>=PAGESIZE){
					footTextView.setText("下拉加载更多...");
				}else
					footTextView.setText("已加载全部");
				
				super.handleMessage(msg);
			}
		};


		// The id selects the source: -1 asks for all subscriptions, -2 for liked messages, and any
		// other value for that one subscription.
		new Thread() {
			public void run() {
				android.os.Message msg = handler.obtainMessage();
				List<Message> list_messages = new ArrayList<Message>();
				//全部订阅
				if (id == -1)
					list_messages = API.getAllSubscribeMessage(getApplicationContext(), page, PAGESIZE );
				else if(id == -2)//(收藏)
					list_messages = API.getLikeMessageList((AppContext)getApplicationContext(), page,PAGESIZE);
				else
					list_messages = API.getSubscribeMessage(getApplicationContext(), id, page, PAGESIZE);
				// An empty reply is sent as FAIL with no list attached.
				if (list_messages.size() != 0) {
					msg.what = SUCCESS;
					msg.obj = list_messages;
				} else {
					msg.what = FAIL;
				}
				// Hands the result to the handler on the main thread.
				handler.sendMessage(msg);//告知主线程执行任务
			}
		}.start();
	}
	
	//在界面上方弹出提示信息
	private void showMessage(String message){
		// A null or empty text shows no banner.
		if(message == null || message.equals(""))
			return ;
		// 对界面上方弹层进行操作
		showMessage.setText(message);
		
		final Animation animationUp,animationDown;
		// 第一步：让View从最开始的位置在上下抖动一次
		animationUp = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.headviewup);
		animationDown = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.headviewdown);
		// The up animation plays first, and its end listener starts the delayed down animation.
		showMessage.setAnimation(animationUp);
		animationUp.start();
		 
		// 第二步： 1秒钟后，让View往上移动并且隐藏
		animationUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 开始的时候把可见性获得
				showMessage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 开始隐藏
				
                // 延迟 1秒钟：第二个动画推迟 1 秒开始，不阻塞主线程
				animationDown.setStartOffset(1000);
                
				showMessage.setAnimation(animationDown);
				animationDown.start();
			}
		});
		
		animationDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the banner once the down animation ends, until the next message.
				showMessage.setVisibility(View.GONE);
			}
		});
		
		
	}

	
}
