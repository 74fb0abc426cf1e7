/*
 * Loads and shows the comments for one message, identified by the msubscribe_info_id extra, and
 * lets the user reply to a comment or to one of its replies. Both click paths end in showReply,
 * which stores the target comment id, user id and name in fields and opens the reply box.
 * sendReply later reads those fields on a worker thread. Every successful change, whether a reply
 * sent here or a comment added in CommentContentActivity, reloads the whole list through
 * loadComments, which refills the shared comments list on the main thread.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotra.app.AppContext;
import com.talnotra.sais.adapter.CommentAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Comment;
import com.talnotra.sais.bean.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one message with their replies. The title bar's write button opens
 * CommentContentActivity; a tap on a comment's name or on a reply opens the reply box.
 */
public class CommentActivity extends Activity {

	/**
	 * Request code for CommentContentActivity, matched again in onActivityResult.
	 */
	static final int TOCOMMENTCONTENT = 1;
	private AppContext appContext;
	private int info_id;
	private String info_title;
	private List<Comment> comments = new ArrayList<Comment>();
	private CommentAdapter adapter;
	private LinearLayout replyLayout;
	private EditText replyEdit;
	/** 回复对象：评论id、被回复人id和昵称 */
	private int reply_commentid;
	private int reply_userid;
	private String reply_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		appContext = (AppContext) getApplicationContext();
		info_id = getIntent().getIntExtra("msubscribe_info_id", 0);
		info_title = getIntent().getStringExtra("msubscribe_info_title");
		String info_content = getIntent().getStringExtra("msubscribe_info_content");
		((TextView) findViewById(R.id.main_textView)).setText("评论");
		ImageView back = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		back.setImageResource(R.drawable.greyback);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.comment_write).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CommentActivity.this, CommentContentActivity.class);
				intent.putExtra("subscribe_id", info_id);
				intent.putExtra("subscribe_title", info_title);
				startActivityForResult(intent, TOCOMMENTCONTENT);
			}
		});
		((TextView) findViewById(R.id.comment_subscribe_title)).setText(info_title);
		TextView content = (TextView) findViewById(R.id.comment_subscribe_content);
		content.setText(info_content);
		// The content area is hidden when there is no text, so only the title shows.
		if (info_content == null || info_content.length() == 0)
			content.setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.comment_list);
		// ListView shows this view in place of the list while the adapter has no comments.
		listView.setEmptyView(findViewById(R.id.comment_empty));
		// The adapter holds the same list instance that loadComments clears and refills, so
		// notifyDataSetChanged is enough to show new data.
		adapter = new CommentAdapter(appContext, comments);
		adapter.setCommentClickListener(new CommentAdapter.OnCommentClickListener() {
			public void onClickListener(Comment comment) {
				showReply(comment.getComment_id(), comment.getComment_userid(), comment.getComment_username());
			}
		});
		adapter.setReplyClickListrener(new CommentAdapter.OnReplyClickListener() {
			public void onClickListener(View v) {
				// ReplyAdapter keeps the Reply on its content view and the comment's position on the name layout
				Reply reply = (Reply) v.findViewById(R.id.comment_reply_content).getTag();
				// That position indexes this activity's comments list. The reply is therefore
				// attached to the parent comment while addressed to the reply's author.
				int position = (Integer) v.findViewById(R.id.comment_is_show_reply_username_b).getTag();
				showReply(comments.get(position).getComment_id(), reply.getReply_userid(), reply.getReply_username());
			}
		});
		listView.setAdapter(adapter);
		replyLayout = (LinearLayout) findViewById(R.id.comment_reply_layout);
		replyEdit = (EditText) findViewById(R.id.comment_reply_edit);
		((Button) findViewById(R.id.comment_reply_send)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendReply();
			}
		});
		loadComments();
	}

	private void loadComments() {
		// A fresh handler is created on the main thread for each call, so the list is only
		// modified there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				comments.clear();
				comments.addAll((List<Comment>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				// Fetches page 1 with up to 100 comments.
				msg.obj = API.getComments(appContext, 1, 100, info_id);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Only records the target and opens the box; nothing is sent until the send button is pressed.
	 */
	private void showReply(int commentid, int userid, String username) {
		reply_commentid = commentid;
		reply_userid = userid;
		reply_username = username;
		replyLayout.setVisibility(View.VISIBLE);
		replyEdit.setHint("回复 " + username + "：");
		replyEdit.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(replyEdit, 0);
	}

	private void sendReply() {
		final String text = replyEdit.getText().toString();
		// Whitespace-only text is rejected, but the text is sent untrimmed.
		if (text.trim().equals("")) {
			Toast.makeText(appContext, "回复内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(appContext, "回复成功", Toast.LENGTH_SHORT).show();
					replyEdit.setText("");
					replyLayout.setVisibility(View.GONE);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
					// Reloads so the new reply appears under its comment.
					loadComments();
				} else {
					Toast.makeText(appContext, "回复失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// Uses the target last chosen through showReply.
				boolean ok = API.addReply(appContext, reply_commentid, text, reply_userid, reply_username);
				// The handler reads 1 as success and 0 as failure.
				handler.sendEmptyMessage(ok ? 1 : 0);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CommentContentActivity returns "ok" once the comment is added
		if (requestCode == TOCOMMENTCONTENT && data != null && data.getStringExtra("ok") != null)
			loadComments();
	}
}
