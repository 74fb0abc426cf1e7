/*
 * Shows one subscription article in a WebView, with controls to subscribe to its channel, collect
 * it, praise it, comment on it and share it. onCreate reads the article from the launching Intent
 * and the cached per-article flags from DbHelper, builds the views and WebView settings, tints the
 * status bar, then fetches the public subscription list. Network calls run on plain threads, and
 * each result is posted to a Handler built on the UI thread; that Handler is where views and the
 * counters collect_num, collect_type, upupup_num and upupup_type are updated. onStop writes those
 * flags back to the database under info_id, so the next open of the same article starts from them.
 * Share results arrive through PlatformActionListener and are routed by UIHandler to
 * handleMessage, which shows a notification.
 */
package com.talnotra.sais;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.talnotra.DB.DbHelper;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;
import com.talnotra.sais.login_dialog.WebDialog;
import com.talnotra.utils.SystemBarTintManager;
import com.talnotra.utils.UString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PlatformActionListener to receive share results, and Handler.Callback so UIHandler
 * can hand those results back to handleMessage.
 */
public class SubscribeContent extends Activity implements PlatformActionListener, Handler.Callback{
	static String TAG = "SubscribeContent";
	String APP_CACAHE_DIRNAME = "/webcache";
	private User user;
	private Message subscribemessage;
	private LinearLayout frament;
	private TextView subscribeButton;
	private WebView webView;
	private WebDialog mdialog;
	private LinearLayout webview_function_layout;
	private ImageView webview_goback;
	private ImageView webview_refresh;
	private DbHelper dbHelper;
//个人订阅号列表
	List<Subscribe> subscribes = new ArrayList<Subscribe>();
	int index=0;
	
	float oldY=-1;
	boolean isGood=false;
	/**
	 * Message codes for the collect and praise handlers. Those handlers switch only on OVER, so
	 * START falls to their default branch.
	 */
	final int START=0x11;
	final int OVER=0x12;
	
	boolean isCollection=false;
	
    /**
     * Result code used by both the subscribe and SubscribeList handlers. Each handler is its own
     * object, so sharing the value causes no clash.
     */
    static final int DOWNLOADOVER=1;
	private String time;
	private String title;
	private String from;
	int num;
	/**
	 * Article id. It is the DbHelper row key and the id sent with like and praise requests.
	 */
	int info_id;
	int channel_id;
	int collect_num;
	/**
	 * 1 when the article is collected, 0 otherwise. initData restores it from the database, then
	 * setIsCollection overwrites it with the server's answer.
	 */
	int collect_type;
	int upupup_num;
	/**
	 * 1 once the article is praised. The praise button then refuses to send another request.
	 */
	int upupup_type;
	int comment_num;
	private String subscribe_info_image;
	private String msgUrl;
	/**
	 * Share URL. When the message carries none, initData derives it from msgUrl.
	 */
	String msgFxUrl = "";
	private String shareStr;
	//分享图标集合
	private ImageView wechat_imageVuew;
	private ImageView sina_imageView;
	private ImageView tencent_imageView;
	private ImageView renren_imageView;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_content);
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(this);
		// Must exist before initData, which reads the cached flags for this article.
		dbHelper = new DbHelper(getApplicationContext());
		
		// Order matters. initViews dereferences subscribemessage and shows the counters initData
		// fills, and initSystemBar pads frament, which initViews assigns.
		initData();
		initViews();
		initSystemBar();
		
		// Runs last because its handler writes to subscribeButton, which is set in initViews.
		SubscribeList();
	}

	private void initSystemBar() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default bar.
		if(Build.VERSION.SDK_INT >= 19){//is KITKAT or 4.4
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(SubscribeContent.this); 
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_normal_bg);
			//statusbar height
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			// Pads the root layout by the status bar height so content does not sit under the now
			// translucent bar.
			frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
			
		}
	}
	/**
     * 设置状态栏颜色，只支持4.4以上版本
     * @param on
     */
    @SuppressLint("NewApi")
    @TargetApi(19)
	private void setTranslucentStatus(boolean on) {  
        Window win = getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        if (on) {  
            // Turning on ORs the flag into the window flags; turning off clears only that bit with
            // the inverted mask, leaving the other flags as they were.
            winParams.flags |= bits;  
        } else { 
            winParams.flags &= ~bits;  
        }  
        win.setAttributes(winParams);  
    }

	
	@Override
	protected void onRestart() {
		// Picks up a login made while the activity was stopped, for example through the Login
		// screen opened by the subscribe button. A user already held is not refreshed.
		if (user==null) {
			user=((AppContext) getApplicationContext()).getLoginUser();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		if (webView != null) {
			// Child views are removed before destroy so the WebView is torn down empty.
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// Pauses and resumes WebView processing together with the activity.
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onStop() {
		// Saves the current collect and praise state. A row is selected by info_id and updated if
		// present, otherwise inserted, so each article keeps at most one row written here.
		ContentValues values = new ContentValues();
		values.put("subscribe_msg_id", info_id);
		values.put("subscribe_msg_collect_type", collect_type);
		values.put("subscribe_msg_praise_num", upupup_num);
		values.put("subscribe_msg_praise_type", upupup_type);
		values.put("subscribe_msg_time", time);
		values.put("channel_id", channel_id);
		values.put("message_name", title);
		
		Cursor cursor = dbHelper.select(info_id+"");
		if (cursor.moveToFirst()) {
			dbHelper.update(info_id, values);
		}else {
			dbHelper.insert(values);
		}
		cursor.close();
		
		super.onStop();
	}

	/*
	 * 订阅是否
	 */
	private int CheckSubscribe(AppContext appContext, int id) {
		// Returns 0 when id is among subscribes, else 1. Each call appends the user's own
		// subscribes to the shared list and refreshes the user field. Repeated entries do not
		// change the result, because only membership is tested.
		int result=1;
		List<Subscribe> subscribe=new ArrayList<Subscribe>();
		user=appContext.getLoginUser();
		if (user!=null) {
			subscribe=appContext.getLoginUser().getSubscribes();
			if (subscribe!=null) {
				subscribes.addAll(subscribe);
			}
		}
		for (int i = 0; i < subscribes.size(); i++) {
			if (subscribes.get(i).getId()==id) {
				return 0;
			}
		}
		return result;
	}
	private void subscribe(final int id) {
		// Created on the calling UI thread, so handleMessage can touch subscribeButton safely.
		final Handler handler=new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DOWNLOADOVER:
					Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
					subscribeButton.setText("已订阅");
					subscribeButton.setEnabled(false);
					break;

				default:
					break;
				}
				
			};
		};
		new Thread(){
			public void run() {
				handler.obtainMessage();
				Subscribe subscribe = new Subscribe();
				subscribe.setId(id);
				// Sends DOWNLOADOVER once the request succeeded; a failed one leaves the button.
				if (API.upSubscribe((AppContext) getApplication(), subscribe, 1)) {
					handler.sendEmptyMessage(DOWNLOADOVER);
				}
				super.run();
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private void SubscribeList() {
		 // On arrival, replaces subscribes with the server list and then tests the article's
		 // channel with CheckSubscribe. A result of 0 shows the button as already subscribed and
		 // disables it.
		 final Handler refreshHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what==DOWNLOADOVER) {
					List<Subscribe> newsubscribes=new ArrayList<Subscribe>();
					newsubscribes=(List<Subscribe>) msg.obj;
					subscribes.clear();
					subscribes.addAll(newsubscribes);
					int rs=CheckSubscribe((AppContext) getApplication(),subscribemessage.getMsg_tjpd());
					if(rs==0){
						subscribeButton.setText("已订阅");
						subscribeButton.setEnabled(false);
					}
				}
			};
		};
		new Thread(){
			@Override
			public void run() {
				android.os.Message msg=refreshHandler.obtainMessage();
				// This local list shadows the field, so the field is changed only inside the
				// handler on the UI thread.
				List<Subscribe> subscribes=new ArrayList<Subscribe>();
				subscribes=API.getPublicSubscribesList((AppContext)getApplicationContext());
				// A null list posts nothing, and the button keeps its default state.
				if (subscribes!=null) {
					msg.obj=subscribes;
					msg.what=DOWNLOADOVER;
					refreshHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 初始化view
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		mdialog = new WebDialog(SubscribeContent.this);
		mdialog.setCancelable(true);
		webview_function_layout = (LinearLayout) findViewById(R.id.webview_function_layout);
		webview_goback = (ImageView) findViewById(R.id.webview_goback);
		webview_refresh = (ImageView) findViewById(R.id.webview_refresh);
		frament=(LinearLayout) findViewById(R.id.subscribe_content_main);
		//订阅按钮
		subscribeButton=(TextView) findViewById(R.id.subscribe_content_dy);

		// A zero getMsg_tjpd value hides the subscribe button. Any other value is the id passed to
		// subscribe and CheckSubscribe.
		if (subscribemessage.getMsg_tjpd()!=0) {
			subscribeButton.setVisibility(View.VISIBLE);
		}else {
			subscribeButton.setVisibility(View.GONE);
		}

		subscribeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断是否登录
				user=((AppContext) getApplication()).getLoginUser();
				if (user!=null) {
					subscribe(subscribemessage.getMsg_tjpd());
				}else {
					Intent intent=new Intent(SubscribeContent.this,Login.class);
					startActivity(intent);
				}
			}
		});
		//返回按钮
		webview_goback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				webView.goBack();
			}
		});
		//刷新按钮
		webview_refresh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				webView.reload();
			}
		});
		
		//页面显示
		webView = (WebView) findViewById(R.id.subscribemessage_context_webview);
		//判断网络是否连接
		if (((AppContext)getApplicationContext()).CheckNetworkState()) {
			// When offline, LOAD_CACHE_ELSE_NETWORK serves the cached copy of the page if one
			// exists.
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}else {
			Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDatabaseEnabled(true);

		// Web SQL data and the app cache are kept in app-private directories.
		String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dbPath);

		webView.getSettings().setAppCacheEnabled(true);
		String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCaceDir);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Inside the page, the back key walks the WebView history first. Without
					// history, the event falls through to onKeyDown.
					if (keyCode == android.view.KeyEvent.KEYCODE_BACK && webView.canGoBack()) {

						webView.goBack();
						return true;
					}
				}
				return false;
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the space requested. For example, a need of 1 MB is granted 2 MB.
				quotaUpdater.updateQuota(spaceNeeded * 2);

			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this WebView instead of an external browser. Returning true
				// tells the WebView the load is handled.
				webView.loadUrl(url);
				Log.d("加载网页", "shouldOverrideUrlLoading");
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("加载网页完成", "onPageFinished");
				// The back and refresh strip is shown only when there is history to go back to.
				if (webView.canGoBack()) {
					webview_function_layout.setVisibility(View.VISIBLE);
				} else {
					webview_function_layout.setVisibility(View.GONE);
				}
				// Closes the loading dialog that initViews opens at its end.
				mdialog.dismiss();
			}
		});
		//加载页面
		 webView.loadUrl(msgUrl);

		final LinearLayout share = (LinearLayout) findViewById(R.id.share_img_layout);
		final LinearLayout comment = (LinearLayout) findViewById(R.id.comment_layout);
		final TextView commentNum = (TextView) findViewById(R.id.comment_text);
      	// A zero count leaves the layout's default text in place.
      	if (comment_num!=0){
      		commentNum.setText(comment_num+"");
      	} 
		final LinearLayout collect = (LinearLayout) findViewById(R.id.collection_layout);
		final TextView collectNum = (TextView) findViewById(R.id.collection_text);
		if (collect_num!=0) {
			collectNum.setText(collect_num+"");
		}
		final ImageView collect_img = (ImageView) findViewById(R.id.collection);
		//设置是否收藏过
		setIsCollection(collect_img, subscribemessage);
		final ImageView good_img = (ImageView) findViewById(R.id.upupup);
			if (upupup_type==1) {
				good_img.setImageResource(R.drawable.isgood);
			}
		final LinearLayout up = (LinearLayout) findViewById(R.id.upupup_layout);
		final TextView goodNum = (TextView) findViewById(R.id.upupup_text);
		if (upupup_num!=0) {
			goodNum.setText(""+upupup_num);
		}
		//判断是否收藏
		collect.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Checks the user field, which is set by initData, onRestart, CheckSubscribe and
				// the subscribe click.
				if(user != null){
					// 接口调用
					@SuppressLint("HandlerLeak")
					final Handler handler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
							case OVER:
								// The UI follows arg1, the type that was requested, once the server
								// accepted it; the count is kept from going below zero.
								int type=(Boolean) msg.obj ? msg.arg1 : -1;
								if (type==0) {
									collect_type=0;
									collect_num -- ;
									collect_img.setImageResource(R.drawable.save);
									if (collect_num < 0) {collect_num = 0; }
									collectNum.setText(collect_num + "");
								}
								else if(type == 1){
									collect_num ++ ;
									collectNum.setText(collect_num+"");
									collect_type=1;
									collect_img.setImageResource(R.drawable.collected);
								}
								break;
							default:
								break;
							}
							super.handleMessage(msg);
						};
					};
					new Thread() {

						@SuppressWarnings("unused")
						public void run() {

							boolean data;
							// Requests the opposite of the current state: collect_type 0 sends 1
							// (collect), and 1 sends 0 (uncollect). arg1 carries that type back to
							// the handler.
							int type = collect_type == 0 ? 1 : 0;
							android.os.Message msg = handler.obtainMessage();
							handler.sendEmptyMessage(START);
							data = API.LikeMessage((AppContext) getApplicationContext(), type, info_id);
							msg.arg1=type;
							msg.what = OVER;
							msg.obj = data;
							handler.sendMessage(msg);
						};
					}.start();
				}
				else{
					Toast.makeText(SubscribeContent.this, "还未登录，请登录后再进行收藏。", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 点赞
		up.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// Only an unpraised article sends a request; a value of 1 shows a toast instead.
				if (upupup_type==0) {
					final Handler handler=new Handler(){
						public void handleMessage(android.os.Message msg) {
							switch (msg.what) {
							case OVER:
								// Only a praise the server recorded is counted.
								if (!(Boolean) msg.obj) {
									break;
								}
								upupup_num++;
								goodNum.setText(""+upupup_num);
								good_img.setImageResource(R.drawable.isgood);
								upupup_type=1;
								break;	
							default:
								break;
							}
							super.handleMessage(msg);
						};
					};
					new Thread(){
						public void run() {
							android.os.Message msg=handler.obtainMessage();
							handler.sendEmptyMessage(START);
							// addPraise returns a Boolean, which the handler unboxes from msg.obj.
							Boolean b=API.addPraise((AppContext) getApplicationContext(), info_id);
							msg.what=OVER;
							msg.obj=b;
							handler.sendMessage(msg);
						};
					}.start();
				}else if(upupup_type==1){
					Toast.makeText(SubscribeContent.this, "你已经赞过这条消息了！", Toast.LENGTH_LONG).show();
				}
			}
		});

		comment.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Intent intent=new Intent(SubscribeContent.this,CommentActivity.class);
				// CommentActivity receives the id, the title and the content with HTML stripped
				// and truncated by getShareText.
				intent.putExtra("msubscribe_info_id", info_id);
				intent.putExtra("msubscribe_info_content", getShareText(shareStr));
				intent.putExtra("msubscribe_info_title", title);
				startActivity(intent);
			}
		});
		//分享功能
		share.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// Shares silently; the platform argument is not used by showShare.
				showShare(true, null);
			}
		});
		TextView topTitletextView = (TextView) findViewById(R.id.main_textView);
		ImageView titleImageView = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		ImageView functionImageView = (ImageView) findViewById(R.id.main_imageview_copy);
		// Reuses the shared top bar: the source name is right-aligned, the function icon is
		// hidden, and the back arrow finishes the activity.
		topTitletextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		topTitletextView.setPadding(0, 0, (int) getResources().getDimension(R.dimen.title_right_padding), 0);
		functionImageView.setVisibility(View.GONE);
		topTitletextView.setText(from);
		// The dialog stays up until onPageFinished dismisses it.
		if (mdialog != null && !mdialog.isShowing()) {
			mdialog.show();
		}
		titleImageView.setImageResource(R.drawable.greyback);
		titleImageView.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	/**	 * 设置是否收藏过
	 * @param collect_img
	 * @param message
	 */
	@SuppressLint("HandlerLeak")
	private void setIsCollection(final ImageView collect_img,final Message message) {
		// Runs on the UI thread with what 1 and a Boolean telling whether the article is in the
		// user's liked list, then sets collect_type and the icon to match.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					isCollection=(Boolean) msg.obj;
					collect_type = isCollection ? 1 : 0;
					if (isCollection) {
						collect_img.setImageResource(R.drawable.collected);
					}else {
						collect_img.setImageResource(R.drawable.save);
					}
				}
				super.handleMessage(msg);
			};
		};
		new Thread(){
			public void run() {
				android.os.Message msg=handler.obtainMessage();
				int page_Num=0,page_Size=10;
				ArrayList<Message> values=new ArrayList<Message>();
				// Pages 10 at a time until a page comes back short. With 25 liked items: 10 ==
				// 1*10 continues, 20 == 2*10 continues, and 25 != 3*10 stops.
				do {
					page_Num++;
					values.addAll(API.getLikeMessageList((AppContext)getApplicationContext(), page_Num, page_Size));
				} while (values.size()==page_Num*page_Size);
				
				if (values!=null) {
					// Defaults to false. A match sends true and returns at once, so exactly one
					// message is posted either way.
					msg.obj=false;
					for (int i = 0; i < values.size(); i++) {
						if (values.get(i).getSubscribe_info_id()==message.getSubscribe_info_id()) {
							msg.obj=true;
							msg.what=1;
							handler.sendMessage(msg);
							return;
						}
					}
				}
				
				
				msg.what=1;
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 *点击返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history and no repeat navigates the page back. Back otherwise finishes the
		// activity. Every other key returns false without calling super.
		if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			webView.goBack();
			return true;
		}else if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
    /**
     * 分享操作
     * @param silent 是否直接分享
     * @param platform 平台名
     */
    @SuppressLint("NewApi")
	private void showShare(boolean silent, String platform) {
		// Builds a OnekeyShare request from the article fields that initData loaded.
		OnekeyShare oks = new OnekeyShare();
	   	// 分享时Notification的图标和文字
	    oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
	    // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
	    oks.setTitle(title);
	    // address是接收人地址，仅在信息和邮件使用
	    oks.setAddress(getString(R.string.app_name));
	    // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	       oks.setTitleUrl(msgFxUrl+"&isShare=1");
	       // text是分享文本，所有平台都需要这个字段
	       oks.setText(subscribemessage.getSubscribe_info_content());
	     // comment是我对这条分享的评论，仅在人人网和QQ空间使用
		    oks.setComment(getString(R.string.share));
		    // site是分享此内容的网站名称，仅在QQ空间使用
		    oks.setSite(getString(R.string.app_name));
		    // siteUrl是分享此内容的网站地址，仅在QQ空间使用
		    oks.setSiteUrl("portal.example");
		   // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
	   	    oks.setImageUrl(subscribemessage.getSubscribe_info_image());
	   	    Log.e("title-->", title);
	   	    Log.e("subscribe_info_image-->", subscribe_info_image);
	   	    oks.setFilePath(getApplicationContext().getFilesDir().getAbsolutePath());
	   	    // url在微信、Facebook和Twitter中使用
	   	    oks.setUrl(msgFxUrl);
	   	    oks.setSilent(silent);
	   	    // 启动分享执行此回调
	   	    oks.setCallback(this);
	       oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				Log.v("分享 ", "onShare");
			}
		});
	   	    oks.show(this);
	    }
   
   	/**
   	 * Codes for this class's Handler.Callback. They are separate from the DOWNLOADOVER, START and
   	 * OVER codes, which go to other handlers.
   	 */
   	private static final int MSG_TOAST = 1;
   	private static final int MSG_ACTION_CCALLBACK = 2;
   	private static final int MSG_CANCEL_NOTIFY = 3;
    /** 处理操作结果 */
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// Wraps the result as MSG_ACTION_CCALLBACK, with arg1 set to 1 for success, 2 for
			// error and 3 for cancel, and arg2 set to the action. UIHandler then delivers it to
			// handleMessage.
			android.os.Message msg = new android.os.Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			Log.v("分享 ", "onComplete");
			UIHandler.sendMessage(msg, this);
   }
	/**
	 * Same shape as onComplete with arg1 2. The throwable travels in obj.
	 */
	public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
			// 失败
			android.os.Message msg = new android.os.Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = t;
			Log.v("分享 ", "onError");
			UIHandler.sendMessage(msg, this);
	}

	/**
	 * Same shape as onComplete with arg1 3.
	 */
	public void onCancel(Platform platform, int action) {
			android.os.Message msg = new android.os.Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			Log.v("分享 ", "onCancel");
	}
	/**
	 * 去除HTML标签并截断为分享文本
	 * */
	private String getShareText(String sharecontent) {
		// Null or empty input returns "". Otherwise HTML is removed, and a trimmed length of 140
		// or more keeps the first 135 characters plus "...". For example, 200 characters become
		// 138.
		String shareString="";
		if (sharecontent==null||sharecontent.equals("")) {
			return shareString;
		}
		shareString=UString.getNoHTMLString(sharecontent, sharecontent.length());
		if (shareString.trim().length()>=140) {
			shareString=shareString.substring(0, 135)+"...";
		}
		return  shareString;
	}
    private void initData() {
    	Intent getintent = getIntent();
    	user=((AppContext) getApplicationContext()).getLoginUser();
    	// The article arrives as a Serializable extra under "subscribe".
    	subscribemessage=(Message) getintent.getSerializableExtra("subscribe");
    	if (subscribemessage!=null) {
    		comment_num=subscribemessage.getMsg_comment();
    		title=subscribemessage.getSubscribe_info_title();
    		from=subscribemessage.getSubscribe_name();
    		time=subscribemessage.getSubscribe_info_time();
    		num=subscribemessage.getSubscribe_info_view();
    		info_id=subscribemessage.getSubscribe_info_id();
    		channel_id=subscribemessage.getSubscribe_id();
    		collect_num=subscribemessage.getMsg_like();
    		upupup_num=subscribemessage.getMsg_praise();
    		subscribe_info_image=subscribemessage.getSubscribe_info_image();
			msgUrl=subscribemessage.getMsg_url();
			msgFxUrl=subscribemessage.getMsg_fxurl();
			shareStr=subscribemessage.getSubscribe_info_content();
			if (UString.isEmpty(msgFxUrl)) {
				// Derives the share URL by putting "fx" before every "&". For example, "a?x=1&y=2"
				// becomes "a?x=1fx&y=2".
				msgFxUrl=msgUrl.replace("&", "fx&");
			}
		}
    	// Runs even when no message was passed, in which case info_id is still 0.
    	Cursor cursor = dbHelper.select(info_id+"");

		if (cursor.moveToFirst()) {
			// A cached row restores the collect and praise flags. Its praise count replaces the
			// server count only when that column is not null.
			collect_type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("subscribe_msg_collect_type")));
			upupup_type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("subscribe_msg_praise_type")));
			if (cursor
					.getString(cursor.getColumnIndex("subscribe_msg_praise_num")) != null) {
				upupup_num = Integer.parseInt(cursor
						.getString(cursor
								.getColumnIndex("subscribe_msg_praise_num")));
			}
		} else {
			// With no row, the article starts neither collected nor praised.
			collect_type = 0;
			upupup_type = 0;
		}
		cursor.close();

	}
    
    /**
	 * 任务栏显示出分享的情况
	 * 显示信息 
	 * */
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Activity.NOTIFICATION_SERVICE);
			final int id = 165191050;
			// Cancels the previous notification with the same id first, so at most one share
			// notification is shown at a time.
			nm.cancel(id);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher, text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(),
					0);
			notification.setLatestEventInfo(app, "sharesdk test", text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// A positive cancelTime schedules MSG_CANCEL_NOTIFY after that many milliseconds,
			// carrying the manager and the id. handleMessage passes 2000.
			if (cancelTime > 0) {
				android.os.Message msg = new android.os.Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Runs on the main thread through UIHandler. MSG_TOAST shows obj as text, MSG_ACTION_CCALLBACK
     * turns arg1 into a notification, and MSG_CANCEL_NOTIFY cancels the notification id in arg1.
     * Every branch returns false.
     */
    public boolean handleMessage(android.os.Message msg) {
		switch (msg.what) {
			case MSG_TOAST: {
				String text = String.valueOf(msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_ACTION_CCALLBACK: {
				switch (msg.arg1) {
					case 1: { // 成功
						showNotification(2000, "分享完成");
						return false;
					}
					case 2: { // 失败
						showNotification(2000, "分享失败");
						return false;
					}
					case 3: { // 取消
						showNotification(2000, "取消分享");
						return false;
					}
				}
			}
			break;
			case MSG_CANCEL_NOTIFY: {
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
			break;
		}
		return false;
	}

	
		
}
