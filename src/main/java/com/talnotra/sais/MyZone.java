/*
 * Personal-space screen: a header with the logged-in user's name, department and round avatar,
 * above a grid of function entries that open other screens or prompt for login. getFunctions
 * builds the entry list, each entry a one-key map from label to decoded icon. onWindowFocusChanged
 * and onRestart hand this list to a fresh MyzoneGridAdapter. The grid's click listener reads the
 * tapped entry's label and dispatches on the string, re-reading the login user on every tap. The
 * favorites entry fetches messages on a worker thread and opens the list through a main-thread
 * Handler. The user field is shared, and getFunctions, initViews, onRestart and the click listener
 * all reassign it.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.app.AppContext;
import com.talnotra.app.AppHelper;
import com.talnotra.sais.adapter.MyzoneGridAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.SystemBarTintManager;
import com.talnotra.utils.UString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyZone extends Activity{
	private ImageView titleleft_imageView,titleright_imageView,userImg;
	private TextView titleText;
	private TextView userName;
	private TextView userInfo;
	
	private GridView myzone_grid;
	private MyzoneGridAdapter adapter;
	/**
	 * Each element holds exactly one entry, label to icon bitmap, so position in the list is the
	 * grid position.
	 */
	private List<HashMap<String, Bitmap>> functions;//功能
	/**
	 * Parallel to functionImg: index i pairs a label with its icon, and index 0 is the entry
	 * getFunctions may drop.
	 */
	private String functionName[] = {"信息发布","我的信息","我的频道","我的收藏","我的应用","系统设置"};
	private int functionImg[] = {R.drawable.sendmessage,R.drawable.myinfo, R.drawable.mychannel,R.drawable.mysave,R.drawable.myapp,R.drawable.set};
	private User user;//当前用户
	/**
	 * Read once in onCreate and passed to every AppHelper.showLogin call.
	 */
	String isLogout;
	
	private LinearLayout frament;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myzone);
		isLogout = AppContext.getStringPreferencese(getApplicationContext(),
				"samonloginstate", "islogout");//是否自动退出
		// Slide-in animation for entering; finish plays the matching slide-out.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Static handle to the most recently created MyZone, set before the views are built.
		instance = this;
		getFunctions();
		initViews();
		// Must follow initViews, because initSystemBar pads frament, which initViews looks up.
		initSystemBar();
	}
	
	private void initSystemBar() {
		// Translucent status bars exist from API 19; the top layout is padded by the status-bar
		// height so the title isn't drawn under it.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.transparent);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
		}
	}
	
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent bit, and AND with its complement clears only that bit,
			// leaving the other window flags untouched.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	protected void onResume() {
		// StatService calls bracket each visible session so the statistics library can track time
		// on this page.
		StatService.onResume(this);
		super.onResume();
	};
	
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs on every focus gain or loss, including the first time the window is shown, so the
		// grid's adapter is first set here and rebuilt from the current functions list each time.
		adapter = new MyzoneGridAdapter(MyZone.this,functions, R.layout.myzone_gridview_item);
		myzone_grid.setAdapter(adapter);
	}
	
	protected void onRestart() {
		// Coming back from another screen, such as login or settings, the header and grid are
		// refreshed from the current login user.
		user = ((AppContext) getApplicationContext()).getLoginUser();
		if (user != null) {
			
			userName.setText(user.getName());
			String userinfo = user.getDepart_name();
			// A non-empty department name is shown and made visible; otherwise a placeholder text
			// is set.
			if (!UString.isEmpty(userinfo)) {
				userInfo.setText(userinfo);
				userInfo.setVisibility(View.VISIBLE);
			} else {
				userInfo.setText("暂无个人简介");
			}
			
			// The avatar falls back to the default image for an empty or failed URI; the large
			// corner radius renders it round.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.userimage)
					.showImageOnFail(R.drawable.userimage)
					.displayer(new RoundedBitmapDisplayer(360))
					.cacheOnDisc(true).cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(user.getImage(), userImg,
					options);
			getFunctions();
			adapter = new MyzoneGridAdapter(MyZone.this,functions, R.layout.myzone_gridview_item);
			myzone_grid.setAdapter(adapter);
		} else {
			// Logged out elsewhere: the previous user's header and the publish entry go too.
			userName.setText("未登录");
			userInfo.setText("");
			userImg.setImageResource(R.drawable.userimage);
			// The grid keeps its old adapter here and picks up the rebuilt list on the next
			// onWindowFocusChanged.
			getFunctions();
		}
		super.onRestart();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the exit uses the slide-right pair instead of the default
		// transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public static MyZone instance = null;
	
	private void getFunctions() {
		// The list is rebuilt from scratch on every call, so a removed entry comes back once the
		// condition no longer holds.
		functions = new ArrayList<HashMap<String, Bitmap>>();
		for (int i = 0; i < functionImg.length; i++) {
			HashMap<String, Bitmap> hashMap = new HashMap<String, Bitmap>();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), functionImg[i]);
			hashMap.put(functionName[i], bitmap);
			functions.add(hashMap);
		}
		// Assigns the user field as a side effect; the short-circuit || keeps getChannels from
		// being called on a null user. For example, when logged out the list has 5 entries and
		// position 0 becomes "我的信息".
		if ((user = ((AppContext) getApplicationContext()).getLoginUser()) == null  || user.getChannels().size() == 0) {
			functions.remove(0);//未登录或没有频道时去除“信息发布”
		}
	}
	
	private void initViews() {
		titleText = (TextView)findViewById(R.id.main_textView);
		titleText.setText("我的空间");
		titleleft_imageView = (ImageView) this
				.findViewById(R.id.slidingmenu_menu_copy);
		titleleft_imageView.setImageResource(R.drawable.greyback);
		
		frament = (LinearLayout)findViewById(R.id.main_top_Linearlayout);
		
		titleleft_imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleright_imageView = (ImageView) this
				.findViewById(R.id.main_imageview_copy);
		titleright_imageView.setVisibility(View.INVISIBLE);
		
		userImg = (ImageView)findViewById(R.id.myzone_user_img);
		userImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the user field as last refreshed, so a logged-in tap does nothing.
				if (user == null) {
					AppHelper.showLogin(getApplicationContext(), isLogout);
				}
			}
		});
		userName = (TextView)findViewById(R.id.myzone_user_name);
		userInfo = (TextView)findViewById(R.id.myzone_user_info);
		
		myzone_grid = (GridView)findViewById(R.id.myzone_function_grid);
		
		//查看用户
		user = ((AppContext) getApplicationContext()).getLoginUser();
		if (user != null) {
			userName.setText(user.getName());
			String userinfo = user.getDepart_name();
			if (!UString.isEmpty(userinfo)) {
				userInfo.setText(userinfo);
			} else {
				userInfo.setText("暂无个人简介");
				// Here the placeholder is also hidden, unlike in onRestart, which leaves
				// visibility unchanged.
				userInfo.setVisibility(View.GONE);
			}
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.userimage)
					.showImageOnFail(R.drawable.userimage)
					.displayer(new RoundedBitmapDisplayer(360))
					.cacheOnDisc(true).cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(user.getImage(), userImg,
					options);
		} else {
			userName.setText("未登录");
		}
		
		myzone_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Re-read on each tap so a login or logout since the grid was built is seen.
				user = ((AppContext) getApplicationContext()).getLoginUser();
				Intent intent = null;
				HashMap<String, Bitmap> hashmap = functions.get(position);
				Iterator<Map.Entry<String, Bitmap>> iter = hashmap.entrySet()
						.iterator();
				// Each map has a single entry, so only the first key is read.
				if (iter.hasNext()) {
					Map.Entry<String, Bitmap> entry = iter.next();
					String key = entry.getKey();
					// This label is only present when the user has channels; with a null user the
					// tap does nothing.
					if (key.equals("信息发布")) {
						if (user != null) {
							intent = new Intent();
							intent.setClass(MyZone.this,
									InformationReleaseActivity.class);
							intent.putExtra("type", 0);
						}
					}
					
					else if (key.equals("我的信息")) {
						if (user != null) {
							intent = new Intent();
							intent.setClass(MyZone.this,
									PersonalInformationActivity.class);
							intent.putExtra("user", user);
							intent.putExtra("title", getResources().getString(R.string.personal_information));
							
						}else if(user == null){
							AppHelper.showLogin(getApplicationContext(), isLogout);
						}
					}
					
					else if (key.equals("我的频道")) {
						if (user != null) {
							intent = new Intent();
							intent.setClass(MyZone.this, ChannelActivity.class);
						}else if(user == null){
							AppHelper.showLogin(getApplicationContext(), isLogout);
						}
					}
					
					else if (key.equals("我的收藏")) {
						if (user != null) {
							getLikeMessageList();
						}else if(user == null){
							AppHelper.showLogin(getApplicationContext(), isLogout);
						}
					}
					
					else if (key.equals("我的积分")) {
						if (user == null) {
							AppHelper.showLogin(getApplicationContext(), isLogout);
						} else if (user != null) {
							Toast.makeText(getApplicationContext(),
									"内测中，敬请期待！",
									Toast.LENGTH_SHORT).show();
						}
					}
					
					else if (key.equals("我的档案")) {
						if (user == null) {
							AppHelper.showLogin(getApplicationContext(), isLogout);
						} else if (user != null) {
							Toast.makeText(getApplicationContext(),
									"内测中，敬请期待！",
									Toast.LENGTH_SHORT).show();
						}
					}
					
					else if (key.equals("我的朋友")) {
						if (user == null) {
							AppHelper.showLogin(getApplicationContext(), isLogout);
						} else if (user != null) {
							Toast.makeText(getApplicationContext(),
									"内测中，敬请期待！",
									Toast.LENGTH_SHORT).show();
						}
					}
					
					else if (key.equals("系统设置")) {
						// Settings open without requiring login.
						intent = new Intent();
						intent.setClass(MyZone.this, SystemSetActivity.class);
					}
					
					else if (key.equals("我的应用")) {
						Toast.makeText(getApplicationContext(),
								"内测中，敬请期待！",
								Toast.LENGTH_SHORT).show();
					}
					
					// Branches that only toast or prompt for login leave intent null, so nothing
					// is started.
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		});
	}

	private void getLikeMessageList() {
		// Created on the UI thread from the click listener, so handleMessage can start an
		// activity; only what == 1 is handled, so 0 and -1 are ignored silently.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1: {
					@SuppressWarnings("unchecked")
					List<com.talnotra.sais.bean.Message> likeMessages = (List<com.talnotra.sais.bean.Message>) msg.obj;
					Intent saveIntent = new Intent(MyZone.this, ChannelContentList.class);
					// The list is passed as Serializable, so its runtime type must support
					// serialization for the extra to be stored.
					saveIntent.putExtra("messages", (Serializable) likeMessages);
					saveIntent.putExtra("subscribe_id", -2);
					saveIntent.putExtra("title", "我的收藏");
					startActivity(saveIntent);
				}
				}

			}
		};

		new Thread() {
			public void run() {
				// This what = 0 message matches no case and has no visible effect.
				handler.sendEmptyMessage(0);
				Message msg = handler.obtainMessage();
				// Called with the arguments 1 and 10; a null return becomes what = -1, which the
				// handler ignores.
				List<com.talnotra.sais.bean.Message> likeMessages = API
						.getLikeMessageList((AppContext) getApplicationContext(), 1, 10);
				if (likeMessages != null) {
					msg.obj = likeMessages;
					msg.what = 1;
				} else {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
}
