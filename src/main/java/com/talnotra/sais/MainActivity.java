/*
 * Hosts the main screen: a title bar, a bottom bar of five tabs with a sliding indicator line, and
 * five fragments stacked in one container, of which only the selected one is visible. onCreate
 * sets up the image cache and publishes the ImageFetcher through AppContext, builds the views and
 * fragments, and sizes the indicator to one fifth of the screen width. It then records itself in
 * the static instance field, selects the first tab and loads the logged-in user's avatar.
 * currentTabIndex is the shared state: selectItemBG writes it, and the click listener and onResume
 * turn it into the indicator's left margin. Closing the screen with the back key needs two presses
 * within about a second.
 */
package com.talnotra.sais;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.app.AppContext;
import com.talnotra.app.AppHelper;
import com.talnotra.imagecach.ImageCache;
import com.talnotra.imagecach.ImageFetcher;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;
import com.talnotra.sais.frament.MessageFrament;
import com.talnotra.sais.frament.MyAppFrament;
import com.talnotra.sais.frament.NewUserFrament;
import com.talnotra.sais.frament.RecommendFrament;
import com.talnotra.sais.frament.RedCloudFrament;
import com.talnotra.utils.SystemBarTintManager;
import com.talnotra.utils.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Set in onCreate and not cleared in this class; Login uses it to finish this screen when
	 * logging in again after a logout.
	 */
	public static MainActivity instance = null;// 自已

	/* 设置图片缓存路径 */
	private static final String IMAGE_CACHE_DIR = "images";
	public static final String EXTRA_IMAGE = "extra_image";
	private ImageFetcher mImageFetcher;

	AppContext appContext;

	LinearLayout back_linearLayout;
	LinearLayout personal_linearLayout;
	LinearLayout logout_linearLayout;
	LinearLayout system_linearLayout;

	private TextView title_sais;
	private ImageView function_imageView;
	private ImageView menu_imageview;
	private TextView showMessage;

	// 视图容器
	private LinearLayout frament;
	// 菜单视图及其布局
	private LinearLayout muenu_1;
	private LinearLayout muenu_2;
	private LinearLayout muenu_3;
	private LinearLayout muenu_4;
	private LinearLayout muenu_5;
	// 图标
	private ImageView muenu_img_1;
	private ImageView muenu_img_2;
	private ImageView muenu_img_3;
	private ImageView muenu_img_4;
	private ImageView muenu_img_5;
	// 文字
	private TextView muenu_text_1;
	private TextView muenu_text_2;
	private TextView muenu_text_3;
	private TextView muenu_text_4;
	private TextView muenu_text_5;
	// 访问当前用户登录信息
	private User user;
	// 所有订阅
	private List<Subscribe> subscriptions_list = new ArrayList<Subscribe>();
	/**
	 * Zero-based index of the visible tab, 0 to 4; selectItemBG takes 1 to 5 and stores index - 1.
	 */
	private int currentTabIndex = 0;
	private ImageView mTabLine;
	/**
	 * Filled in by initTabLine; the indicator's width and each of its margin steps are screenWidth
	 * / 5.
	 */
	private int screenWidth;
	// 5个Frament
	private MessageFrament messageFrament;
	private NewUserFrament newUserFrament;
	private RedCloudFrament redCloudFrament;
	private RecommendFrament recommendFrament;
	private MyAppFrament myAppFrament;
	/**
	 * Array position i matches fragment tag String.valueOf(i) and tab number i + 1.
	 */
	private Fragment[] fragments;

	/**
	 * @Fields onClick : 导航菜单及顶部按钮的点击响应
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click ends by moving the indicator according to currentTabIndex, including the
			// channel and avatar buttons that leave the tab unchanged.
			int resId = v.getId();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine
					.getLayoutParams();
			switch (resId) {
			case R.id.id_tab_lifo_ly:// 第一个
				selectItemBG(1);
				break;

			case R.id.id_foutil_ly:// 第二个
				selectItemBG(2);
				break;
			case R.id.id_tab_foquan_sc:// 第三个
				selectItemBG(3);
				break;
			case R.id.id_tab_foquan_ly:// 第四个
				selectItemBG(4);
				break;
			case R.id.id_tab_shop_ly:// 第五个
				// The fifth tab needs a logged-in user. The user field is read only in onCreate
				// and onRestart, so a login made elsewhere counts here only after one of those has
				// run.
				if(user!=null){
					selectItemBG(5);
					redCloudFrament.refreshList();
				}else{
					// Without a user the current tab stays selected and Login opens.
					Intent intent =new Intent(MainActivity.this,Login.class);
					startActivity(intent);
				}
				break;
			case R.id.slidingmenu_menu_copy:// 菜单栏，频道信息
			{

				Intent otherintent = new Intent();
				otherintent.setClass(MainActivity.this, ChannelActivity.class);
				startActivity(otherintent);
			}
				break;
			case R.id.main_imageview_copy: {// 个人信息栏
				Intent intent = new Intent(MainActivity.this, MyZone.class);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
			// Multiplication comes before division: third tab on a 1080-px screen gives 2 * 1080 /
			// 5 = 432.
			lp.leftMargin = currentTabIndex * screenWidth / 5;
			mTabLine.setLayoutParams(lp);
		}
	};

	/**
	 * 初始化图片缓存
	 */
	private void initImageCach() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		// Set memory cache to 80% of app memory
		cacheParams.setMemCacheSizePercent(0.80f);

		// The ImageFetcher takes care of loading images into our ImageView
		// 计算图片的缩略值
		// 获得屏幕分辨率大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heigth = dm.heightPixels;
		int width = dm.widthPixels;
		// The image size limit is half the longer screen side, for example 1920 / 2 = 960 for a
		// 1080x1920 display.
		int max = heigth > width ? heigth : width;
		max = max / 2;
		mImageFetcher = new ImageFetcher(this, max);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		// Stored in AppContext so that code elsewhere can reach the same fetcher and cache.
		appContext.setImageFetcher(mImageFetcher);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @Title: initTabLine
	 * @Description: 初始化底部栏指示线
	 */
	private void initTabLine() {
		// Needs the inflated layout, so it must run after setContentView; width example: 1080 / 5
		// = 216 px per tab.
		mTabLine = (ImageView) findViewById(R.id.id_tab_line);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();
		lp.width = screenWidth / 5;
		mTabLine.setLayoutParams(lp);
	}

	@Override
	protected void onResume() {

		// Forces portrait unless landscape was explicitly requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		/**
		 * 百度统计用户访问量
		 */
		StatService.onResume(this);

		// Each resume puts the indicator back under the selected tab.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();
		lp.leftMargin = currentTabIndex * screenWidth / 5;
		mTabLine.setLayoutParams(lp);
	}

	public AppContext getAppContext() {
		return (AppContext) getApplicationContext();
	}

	final int back = 1;
	/**
	 * Each BACK press increments this and posts a delayed 'back' message that resets it to 0 after
	 * 1000 ms, so a second press inside that window finishes the activity. The window is counted
	 * from the first press, whose reset is already queued.
	 */
	int blackNum = 0;
	/**
	 * Created on the main thread, so the reset runs on the same thread as onKeyDown.
	 */
	Handler _handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case back:
				blackNum = 0;
				break;
			}
		};
	};

	/**
	 * 初始化视图以及监听器
	 */
	private void initView() {
		/* 图片 */
		function_imageView = (ImageView) findViewById(R.id.main_imageview_copy);// 当前用户头像
		/* 菜单 */
		menu_imageview = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		/* 名字 */
		title_sais = (TextView) findViewById(R.id.main_textView);
		title_sais.setText(getResources().getString(R.string.app_name));
		/* 信息 */
		showMessage = (TextView) findViewById(R.id.sub_refresh_show_message);
		/* 布局 */
		frament = (LinearLayout) findViewById(R.id.all_linearlayout);
		/*************** 切换 *****************/
		/* 导航菜单文字以及文字背景图标 */
		muenu_1 = (LinearLayout) findViewById(R.id.id_tab_lifo_ly);
		muenu_2 = (LinearLayout) findViewById(R.id.id_foutil_ly);
		muenu_3 = (LinearLayout) findViewById(R.id.id_tab_foquan_sc);
		muenu_4 = (LinearLayout) findViewById(R.id.id_tab_foquan_ly);
		muenu_5 = (LinearLayout) findViewById(R.id.id_tab_shop_ly);

		/* setClickListener */
		muenu_1.setOnClickListener(onClick);
		muenu_2.setOnClickListener(onClick);
		muenu_3.setOnClickListener(onClick);
		muenu_4.setOnClickListener(onClick);
		muenu_5.setOnClickListener(onClick);

		muenu_img_1 = (ImageView) findViewById(R.id.id_lifo_icon);
		muenu_img_2 = (ImageView) findViewById(R.id.id_foutil_ly_icon);
		muenu_img_3 = (ImageView) findViewById(R.id.id_tab_foquan_sc_icon);
		muenu_img_4 = (ImageView) findViewById(R.id.id_tab_foquan_ly_icon);
		muenu_img_5 = (ImageView) findViewById(R.id.id_tab_shop_ly_icon);

		muenu_text_1 = (TextView) findViewById(R.id.id_lifo);
		muenu_text_2 = (TextView) findViewById(R.id.id_buddism_util);
		muenu_text_3 = (TextView) findViewById(R.id.id_sc);
		muenu_text_4 = (TextView) findViewById(R.id.id_foquan);
		muenu_text_5 = (TextView) findViewById(R.id.id_shop);

		/* 点击菜单进入频道，点击头像进入用户个人信息 */
		menu_imageview.setOnClickListener(onClick);
		function_imageView.setOnClickListener(onClick);

		/* 创建所有Frament */

		messageFrament = new MessageFrament();
		myAppFrament = new MyAppFrament();
		newUserFrament = new NewUserFrament();
		recommendFrament = new RecommendFrament();
		redCloudFrament = new RedCloudFrament();

		// The array order fixes the mapping between tabs, tags and positions.
		fragments = new Fragment[] { messageFrament, myAppFrament,
				newUserFrament, recommendFrament, redCloudFrament };

		FragmentManager fm = getSupportFragmentManager();
		// When the screen is first created, all five fragments are added once and all but the
		// first are hidden, so later switches only change visibility and each fragment keeps its
		// state.
		if (fm.findFragmentByTag("4") != null) {
			// Recreated from saved state: the manager has put the five back, and those are
			// taken instead of adding five more.
			for (int i = 0; i < fragments.length; i++)
				fragments[i] = fm.findFragmentByTag(String.valueOf(i));
			// Only this field is pointed at the restored instance, because onClick and
			// onActivityResult call it directly. The other fields still hold the new objects that
			// were never added, and tab switching goes through the array.
			redCloudFrament = (RedCloudFrament) fragments[4];
		} else {
			// 添加所有frament，默认显示messageFrament
			fm.beginTransaction().add(R.id.main_frament, messageFrament, "0")
					.add(R.id.main_frament, myAppFrament, "1")
					.add(R.id.main_frament, newUserFrament, "2")
					.add(R.id.main_frament, recommendFrament, "3")
					.add(R.id.main_frament, redCloudFrament, "4").hide(myAppFrament)
					.hide(newUserFrament).hide(recommendFrament)
					.hide(redCloudFrament).show(messageFrament).commit();
		}
	}

	/**
	 * 切换导航菜单选中状态并显示对应的Frament
	 * 
	 * @param index
	 *            菜单序号，从1开始
	 */
	private void selectItemBG(int index) {
		// All ten flags are cleared first, so afterwards only the chosen icon and text pair is
		// marked selected.
		muenu_img_1.setSelected(false);
		muenu_img_2.setSelected(false);
		muenu_img_3.setSelected(false);
		muenu_img_4.setSelected(false);
		muenu_img_5.setSelected(false);

		muenu_text_1.setSelected(false);
		muenu_text_2.setSelected(false);
		muenu_text_3.setSelected(false);
		muenu_text_4.setSelected(false);
		muenu_text_5.setSelected(false);

		// Callers pass 1 to 5. Any other value matches no case and throws at fragments[index - 1].
		currentTabIndex = index - 1;
		switch (index) {
		case 1:

			title_sais.setText("吉大通");
			muenu_img_1.setSelected(true);
			muenu_text_1.setSelected(true);

			break;
		case 2:

			title_sais.setText("应用");
			muenu_img_2.setSelected(true);
			muenu_text_2.setSelected(true);

			break;
		case 3:
			title_sais.setText("新生");
			muenu_img_3.setSelected(true);
			muenu_text_3.setSelected(true);

			break;

		case 4:
			title_sais.setText("推荐");
			muenu_img_4.setSelected(true);
			muenu_text_4.setSelected(true);

			break;

		case 5:
			title_sais.setText("红云");
			muenu_img_5.setSelected(true);
			muenu_text_5.setSelected(true);

			break;
		}

		// One transaction hides all five fragments and then shows the chosen one; the show comes
		// later in the same transaction, so it wins for the target.
		FragmentTransaction trx = getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			trx.hide(fragments[i]);
		}
		trx.show(fragments[index - 1]).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only BACK is handled: the first press shows a toast and a second press before the reset
		// finishes the activity.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			blackNum++;
			if (blackNum == 1) {
				Toast.makeText(getApplicationContext(), "再次按返回退出应用程序。",
						Toast.LENGTH_SHORT).show();
			}

			_handler.sendEmptyMessageDelayed(back, 1000);

			if (blackNum >= 2)
				finish();

			break;
		}
		return false;
	}

	/**
	 * Null or empty text does nothing. Otherwise headviewup plays; its end callback waits 1000 ms
	 * and starts headviewdown, and when that ends the view is set to GONE.
	 */
	private void showMessage(String message) {
		if (message != null && !message.equals("")) {
			showMessage.setText(message);
			final Animation a1 = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.headviewup);
			final Animation a2 = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.headviewdown);
			// The listeners are set right after start(); the animation runs when the view is
			// drawn, so onAnimationStart is still caught and makes the view visible.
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
					try {
						Thread.sleep(1000l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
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

	public void startLogin() {
		AppHelper.showMyInfoLogin(this);
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {

		// Read again because Login may have stored a new user while this screen was stopped. The
		// avatar then reloads with the same options as in onCreate, without the padding change.
		user = ((AppContext) getApplicationContext()).getLoginUser();

		// 异步加载用户头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.userimage)
				.showImageOnFail(R.drawable.userimage)
				.displayer(new RoundedBitmapDisplayer(360)).cacheOnDisc(true)
				.cacheInMemory(true).build();

		if(user!=null){
			ImageLoader.getInstance().displayImage(
					user.getImage(),
					function_imageView,
					options);
		}

		super.onRestart();
	}

	/**
	 * 初始化user，系统状态栏
	 * 
	 * @param savedInstanceState
	 *            {Bundle}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 检查更新
		UpdateManager.getUpdateManager().checkAppUpdate(this, false);

		appContext = (AppContext) getApplicationContext();

		// Order matters: views and fragments from initView and the indicator from initTabLine must
		// exist before selectItemBG(1), and initSystemBar pads the container that initView found.
		initImageCach();

		initView();
		initTabLine();

		instance = this;
		selectItemBG(1);

		initSystemBar();

		user = ((AppContext) getApplicationContext()).getLoginUser();

		// 异步加载用户头像
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.userimage)
				.showImageOnFail(R.drawable.userimage)
				.displayer(new RoundedBitmapDisplayer(360)).cacheOnDisc(true)
				.cacheInMemory(true).build();

		if(user!=null){
			ImageLoader.getInstance().displayImage(
					user.getImage(),
					function_imageView,
					options);


			// Padding is applied only when a user exists at creation time.
			function_imageView.setPadding(20, 20, 20, 20);
		}
	}

	/**
	 * 设置透明状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initSystemBar() {

		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// From API 19 on, the status bar is made translucent and tinted, and the container is
			// padded by the status bar height so the content starts below it.
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_normal_bg);

			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

			frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
		}

	}

	/**
	 * 设置标志位
	 * 
	 * @param on
	 *            {boolean}
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only this flag bit is set or cleared; all other window flags keep their values.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 社区选择图片发布消息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Every result is forwarded to setImg, whatever its requestCode, before the base class
			// handles it.
			redCloudFrament.setImg(resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
