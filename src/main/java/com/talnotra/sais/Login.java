/*
 * Presents a user name and password form, checks that neither field is empty, shows a progress
 * dialog that cannot be cancelled and calls API.Login on a background thread. The result comes
 * back to the main thread through a Handler. On failure it shows a toast. On success it either
 * stores the user in AppContext, or, when the saved logout flag is set, finishes the running
 * MainActivity and starts a new one with the user attached. Two more buttons show a help dialog
 * about the credential format and open a web page in a browser.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Bean;
import com.talnotra.sais.bean.Channel;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class Login extends Activity {
	private EditText mnameEdit;
	private EditText mpwdEdit;
	private Button loginbtn, dialogbtn, newStdRegist;
	private AppContext appContext;
	/**
	 * Created in onCreate and shown by the login button; the login Handler cancels it on every
	 * result code, so it never stays on screen after a reply.
	 */
	private ProgressDialog dialog;
	private boolean isLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		appContext = (AppContext) getApplicationContext();

		initView();

		dialog = new ProgressDialog(this);
		dialog.setMessage("登陆中，请稍后");
		dialog.setCancelable(false);// 返回键不能取消
		
		// Boolean.valueOf is true only for the text "true", ignoring case, so a missing or any
		// other stored value leaves isLogout false.
		isLogout=Boolean.valueOf(AppContext.getStringPreferencese(getApplicationContext(), "samonloginstate", "islogout"));
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * 把用户登陆信息 转成 User 和 List<Channel>
	 * 
	 * @param str
	 *            . 用户登陆信息 Json 字符串
	 * @return User.
	 */
	private User jsonToUser(String str) {
		User user = null;
		JSONArray ja;
		try {

			JSONObject jo = new JSONObject(str);

			// The userinfo object becomes the User; then the channel array is parsed and the
			// subscribe entries are appended one by one to the user's existing subscription list.
			user = Bean.Json2bean(jo.getJSONObject("userinfo").toString(),
					User.class);

			ja = jo.getJSONArray("channel");
			List<Channel> channelList = Channel.parse(ja.toString());
			
			// This cast only works when Channel.parse returns an ArrayList; a ClassCastException
			// falls into the catch below and the user is returned without channels or
			// subscriptions.
			user.setChannels((ArrayList<Channel>) channelList);
			
			ja = jo.getJSONArray("subscribe");

			Subscribe s;
			for (int i = 0; i < ja.length(); i++) {

				s = new Subscribe();

				s = Bean.Json2bean(ja.getJSONObject(i).toString(),
						Subscribe.class);

				user.getSubscribes().add(s);
			}

			// 保存
			appContext.setUser(user);

		} catch (Exception e) {
			// Every parse error is swallowed here: the result is null if userinfo failed, or a
			// partly filled user, and in both cases appContext.setUser is skipped.
			e.printStackTrace();
		}

		return user;
	}

	private void login(final String userName, final String pwd) {

		// The no-argument Handler binds to the looper of the thread that creates it; login is
		// called from a click on the main thread, so handleMessage may safely touch views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.cancel();
				switch (msg.what) {
				case 0:// 登陆失败
					Toast.makeText(getApplicationContext(), "登陆失败   用户名密码错误",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:// 登陆成功

					Intent i = new Intent(Login.this, MainActivity.class);

					User user = (User) msg.obj;
					i.putExtra("user", user);
					
					// After a logout, the old main screen is closed through the static
					// MainActivity.instance and a new one is started with the user extra.
					// Otherwise only AppContext is updated, and finishing this screen returns to
					// the existing main screen.
					if(isLogout){
						MainActivity.instance.finish();
						startActivity(i);//重新启动
						isLogout=false;
					}else{
						appContext.setUser(user);//只是设置登陆信息
					}

					finish();
					break;

				default:
					break;
				}

			};
		};

		Thread thread = new Thread() {
			public void run() {

				User user = API.Login(appContext, userName, pwd);

				Message msg = new Message();
				// A null from API.Login is the only failure signal: what 1 carries the User in
				// obj, and what 0 carries nothing.
				if (user != null) {
					msg.what = 1;
					msg.obj = user;
				} else {
					msg.what = 0;
				}

				handler.sendMessage(msg);

			};
		};
		thread.start();
	}

	private void initView() {
		mnameEdit = (EditText) findViewById(R.id.activity_login_edit_name);
		mpwdEdit = (EditText) findViewById(R.id.activity_login_edit_pwd);
		loginbtn = (Button) findViewById(R.id.activity_login_but_sub);
		dialogbtn = (Button) findViewById(R.id.activity_login_but_dialog);
		newStdRegist = (Button) findViewById(R.id.activity_login_newstudent_regedit);

		// The saved value is the last login's user name; it prefills the name.
		String userName = AppContext.getStringPreferencese(getBaseContext(),
				"samonlog", "user").split(",")[0];
		// Only the part before the first comma is shown; a stored value with no comma is used
		// whole.
		if (userName != null) {
			mnameEdit.setText(userName);
		}

		dialogbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showdialog();
			}
		});
		newStdRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("https://registration.example/2014");
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		loginbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uname = mnameEdit.getText().toString();
				String pwd = mpwdEdit.getText().toString();

				// Only zero length is rejected, so a name of spaces still starts a login.
				if (uname.isEmpty() || pwd.isEmpty()) {
					Toast.makeText(getApplicationContext(), "用户名和密码不能为空",
							1000).show();
				} else {
					// The dialog is shown before the thread starts, so the Handler's cancel always
					// has a showing dialog to dismiss.
					dialog.show();
					login(uname, pwd);
				}
			}
		});

	}

	

	private void showdialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.btn_star)
				.setTitle("提示")
				.setMessage(
						"学生：用户名为您登记的身份证号码，密码为录取通知书编号。\n\n家长：用户名为学生登记的身份证号码，密码为学生登记的家长手机号码。")
				.setPositiveButton("确定", null).setNeutralButton("取消", null)
				.show();
	}

	/**
	 * 是否是空白：null或空字符串""或空白字符(如：空格、制表、回车等) 空白：true； 非空白：false
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isEmpty(String input) {
		// Only space, tab, CR and LF count as blank: for example " \t" gives true, and " a"
		// returns false at index 1.
		if (input == null || "".equals(input)) {
			return true;
		}

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

}
