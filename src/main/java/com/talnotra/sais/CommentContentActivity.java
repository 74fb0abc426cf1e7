/*
 * Lets the user write a comment on the subscription item named in the intent and post it. The send
 * button rejects blank text, shows a non-cancelable dialog, and posts through API.addComment on a
 * worker thread. A UI-thread handler then shows the outcome in the dialog. On success it sets
 * RESULT_OK with an "ok" extra and finishes. The back arrow and the back key both set
 * RESULT_CANCELED with a "back" extra and finish with a slide-out animation.
 */
package com.talnotra.sais;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.User;
import com.talnotra.sais.login_dialog.WebDialog;
import com.talnotra.utils.SystemBarTintManager;

public class CommentContentActivity extends Activity implements View.OnClickListener{

	private int sub_id;
	private String sub_title;
	private EditText comment_content_edit;
	private TextView sub_title_textview;
	private ImageView titleImg;
	private TextView functiontxt;
	private AppContext mAppContext;
	private User user;
	private boolean isAddCommentTrue;
	private WebDialog dialog;
	private LinearLayout frament;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_content);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		// If the intent has no subscribe_id, the id is 0.
		sub_title=getIntent().getStringExtra("subscribe_title");
		sub_id=getIntent().getIntExtra("subscribe_id", 0);
		mAppContext=(AppContext) getApplicationContext();
		// Views are looked up before initdata and initSystemBar, because both use them.
		initview();
		// The dialog is not cancelable, so it stays up until a second after the post result arrives.
		dialog=new WebDialog(this);
		dialog.setLoadBarShowing(false);
		dialog.setLoadText(getResources().getString(R.string.com_in_add));
		dialog.setCancelable(false);
		initdata();
		initSystemBar();
	}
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
	private void initview(){
		titleImg=(ImageView) findViewById(R.id.com_con_menu_copy);
		functiontxt=(TextView) findViewById(R.id.com_con_main_imageview_copy);
		user=mAppContext.getLoginUser();
		sub_title_textview=(TextView) findViewById(R.id.com_sub_title);
		comment_content_edit=(EditText) findViewById(R.id.com_content_edi);
		frament = (LinearLayout)findViewById(R.id.comment_content_main);
	}
	private void initdata(){
		// Concatenating with "" means a missing title is shown as the text "null".
		sub_title_textview.setText(""+sub_title);
		titleImg.setOnClickListener(this);
		functiontxt.setOnClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_comment_content, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_con_menu_copy:
			Bundle bundle = new Bundle();  
		    bundle.putString("back", "back");  
		    Intent intent = new Intent();   
		    intent.putExtras(bundle);  
		    // The caller tells this exit apart by the "back" extra.
		    setResult(RESULT_CANCELED, intent);  
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
			case R.id.com_con_main_imageview_copy:
				// The text is trimmed, so a comment of only spaces counts as empty and is not
				// sent.
				if (comment_content_edit.getText().toString().trim().equals("")) {
					Toast.makeText(mAppContext, "评论内容不能为空", 2000).show();
				}else {
					// The dialog text is reset because an earlier attempt may have left the
					// failure text showing.
					dialog.setLoadText(getResources().getString(R.string.com_in_add));
					dialog.show();
				    addComment();
				}
				break;
			
			default:
				break;
		}
	}
	private void addComment() {
		// The text is read on the UI thread before the worker starts, so the worker never touches
		// the view.
		final String commentContent=comment_content_edit.getText().toString(); 
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Case 1 means the post succeeded. The box is cleared and the result is set, but
				// the screen only closes in the delayed step below.
				case 1:
					isAddCommentTrue=true;
					comment_content_edit.setText("");
					if (isAddCommentTrue) {
						dialog.setLoadText(getResources().getString(R.string.com_succ));
						Bundle bundle = new Bundle();  
					    bundle.putString("ok", "ok");
					    Intent intent = new Intent();   
					    intent.putExtras(bundle);  
					    // RESULT_OK tells the caller the comment was added.
					    setResult(RESULT_OK, intent);  
					}else {
						dialog.setLoadText(getResources().getString(R.string.com_fail));
					}
					break;
				case 2:
					isAddCommentTrue=false;
					// Case 2 means the post failed. The flag stays false, so the delayed step only
					// closes the dialog.
					dialog.setLoadText(getResources().getString(R.string.com_fail));
					break;
				default:
					break;
				}
				// The outcome text stays up for one second, then the dialog is closed after either
				// outcome. Success then finishes the screen; on failure the typed text stays in the
				// box, so the user can retry.
				postDelayed(new Runnable() {
					public void run() {
						dialog.dismiss();
						dialog.cancel();
						if (isAddCommentTrue) {
							finish();
							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						}
					}
				}, 1000);
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				// The network call runs off the UI thread. Its outcome reaches the handler as what
				// 1 for success or 2 for failure.
				boolean isAddComment=API.addComment(mAppContext, commentContent, sub_id);
				Message msg=new Message();
				if (isAddComment) {
					msg.what=1;
				}else {
					msg.what=2;
				}
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gives the same cancelled result as the back arrow.
		if(keyCode==KeyEvent.KEYCODE_BACK){
		Bundle bundle = new Bundle();  
	    bundle.putString("back", "back");  
	    Intent intent = new Intent();   
	    intent.putExtras(bundle);  
	    setResult(RESULT_CANCELED, intent);  
	    finish();
	    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);	
		}
		return super.onKeyDown(keyCode, event);
	}
}
