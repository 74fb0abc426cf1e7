/*
 * Covers writing a comment on message 25 and replying to it, and how CommentContentActivity checks
 * and exits. The write screen shows its outcome in a dialog, then returns RESULT_OK with an "ok"
 * extra or RESULT_CANCELED with a "back" extra. The comment list reloads when handed that result.
 * Tapping a comment or a reply sets whom the reply box answers.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnotra.sais.api.API;
import com.talnotra.utils.UNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** CommentActivity (from a message's comment button) and CommentContentActivity. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	/**
	 * Message id used by every test here; its comments stay on the server between runs, so counts
	 * are read before anything is written.
	 */
	static final int MSG = 25;

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static ListView replies(ListView comments) {
		// Row 0 holds the comment just written, and its nested list shows that comment's replies.
		return comments.getChildAt(0).findViewById(R.id.comment_reply_listview);
	}

	/** The post's outcome shows for a second on the open screen, then its dialog closes. */
	static void outcome(Activity a, int text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Waits until the dialog's message equals the given string resource.
		Run.until(() -> a.getString(text).equals(Run.text(d.getWindow().getDecorView(), R.id.web_dialog_message_text)));
		assertTrue(d.isShowing() && !a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one more second of main-looper time the dialog must be closed.
		assertTrue(!d.isShowing());
	}

	@Test
	public void commentWrittenAndRepliedToShowsWithItsReplies() {
		Run.login(MessagePageTest.ME);
		// Counting first lets the test expect exactly one more comment afterwards.
		int before = API.getComments(Run.app(), 1, 100, MSG).size();
		SubscribeContent page = MessagePageTest.open(MSG);
		Run.click(page.getWindow().getDecorView(), R.id.comment_layout);
		// The comment screen is started with the intent the message page's comment button sent.
		CommentActivity comments = Run.start(CommentActivity.class, Run.started(page));
		ListView list = comments.findViewById(R.id.comment_list);
		assertEquals("南北校区之间每半小时一班。", Run.text(list.getRootView(), R.id.comment_subscribe_content));

		Run.click(comments.getWindow().getDecorView(), R.id.comment_write);
		Intent write = Run.started(comments);
		CommentContentActivity content = Run.start(CommentContentActivity.class, write);
		// The list must show this text with one ImageSpan over part of it, as checked below.
		type(content, R.id.com_content_edi, "好活动f001");
		Run.click(content.getWindow().getDecorView(), R.id.com_con_main_imageview_copy);
		outcome(content, R.string.com_succ);
		assertTrue(content.isFinishing());
		ShadowActivity result = shadowOf(content);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertEquals("ok", result.getResultIntent().getStringExtra("ok"));
		// The result is fed back by hand, and that is what makes the comment list reload.
		shadowOf(comments).receiveResult(write, result.getResultCode(), result.getResultIntent());
		Run.until(() -> list.getCount() == before + 1 && list.getChildCount() > 0);
		Spanned text = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.comment_content)).getText();
		assertEquals("好活动f001", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		// reply to the comment, then to that reply
		Run.click(list.getChildAt(0), R.id.comment_usernameinfo_layout);
		// This reply answers the comment itself, because its user area was tapped just before.
		type(comments, R.id.comment_reply_edit, "几点开始？");
		Run.click(comments.getWindow().getDecorView(), R.id.comment_reply_send);
		Run.until(() -> replies(list).getCount() == 1 && replies(list).getChildCount() == 1);
		ListView replies = replies(list);
		// Tapping a reply aims the next reply at its author, named in the box's hint.
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		assertEquals("回复 " + Run.app().getLoginUser().getName() + "：",
				((EditText) comments.findViewById(R.id.comment_reply_edit)).getHint().toString());
		type(comments, R.id.comment_reply_edit, "八点f002");
		Run.click(comments.getWindow().getDecorView(), R.id.comment_reply_send);
		// every reply shows in the row, not just the first
		Run.until(() -> replies(list).getCount() == 2 && replies(list).getChildCount() == 2);
		// The second drawn child is the newer reply.
		assertEquals("八点f002", Run.text(replies(list).getChildAt(1), R.id.comment_reply_content));
		// On the server, the first comment is the same one and now has both replies.
		assertEquals(2, API.getComments(Run.app(), 1, 100, MSG).get(0).getComment_replys().size());
	}

	@Test
	public void writingShowsTheTitleRefusesEmptyTextAndReturnsBack() {
		// The screen takes its title from this extra, not from the server.
		Intent intent = new Intent(Run.app(), CommentContentActivity.class)
				.putExtra("subscribe_id", MSG).putExtra("subscribe_title", "校园班车时刻表");
		CommentContentActivity a = Run.start(CommentContentActivity.class, intent);
		View root = a.getWindow().getDecorView();
		assertEquals("校园班车时刻表", Run.text(root, R.id.com_sub_title));
		// Whitespace-only text is refused on the device with a toast, and the screen stays open.
		type(a, R.id.com_content_edi, "  ");
		Run.click(root, R.id.com_con_main_imageview_copy);
		assertEquals("评论内容不能为空", Run.toast());
		assertTrue(!a.isFinishing());
		// the session ran out: the server refuses the comment, which stays in the box
		UNet.setSessid(null);
		type(a, R.id.com_content_edi, "好活动f003");
		Run.click(root, R.id.com_con_main_imageview_copy);
		outcome(a, R.string.com_fail);
		assertTrue(!a.isFinishing());
		assertEquals("好活动f003", Run.text(root, R.id.com_content_edi));

		// The top-left button and the back key both cancel with a "back" extra.
		Run.click(root, R.id.com_con_menu_copy);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("back", shadowOf(a).getResultIntent().getStringExtra("back"));

		CommentContentActivity b = Run.start(CommentContentActivity.class, intent);
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		assertEquals("back", shadowOf(b).getResultIntent().getStringExtra("back"));
	}
}
