/*
 * Drives SubscribeContent under Robolectric against the live server, for one message at a time.
 * Each test fetches a Message, puts it in an Intent under the "subscribe" extra and starts the
 * page from it; message, intent and open chain in that order. The icon and text helpers read the
 * state the assertions compare. Tests that act as a user log in as ME first. Those that change the
 * server's state for subscribing or collecting undo it at the end, so a later run starts from the
 * same counts.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.utils.UNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

/** SubscribeContent, a message's page: its web page, subscribe, collect, praise and share. */
@RunWith(RobolectricTestRunner.class)
public class MessagePageTest {
	/** The user these tests act as, on messages no other job asserts on. */
	static final String ME = "20150106";

	/**
	 * Fetches the message from the server on every call, so counts read after a click show what
	 * the server stored rather than what the page drew.
	 */
	static Message message(int id) {
		return API.getSubscribeMessageContent(Run.app(), id);
	}

	/**
	 * SubscribeContent reads its message from the "subscribe" extra; the feed builds an Intent
	 * with the same extra, as the first test shows.
	 */
	static Intent intent(Message m) {
		return new Intent(Run.app(), SubscribeContent.class).putExtra("subscribe", m);
	}

	static SubscribeContent open(int id) {
		return Run.start(SubscribeContent.class, intent(message(id)));
	}

	/**
	 * Icons are told apart by the resource id their drawable was created from. This is how the
	 * waits below separate collected from save, and isgood from any other praise icon.
	 */
	static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity a, int id) {
		return Run.text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void pageFromTheFeedShowsTheMessageAndStepsBackThroughItsHistory() {
		// The wait asks for more than three rows so that position 2 surely exists. The Intent the
		// row click starts is then used as is, just as the app would use it.
		Activity main = Run.start(MainActivity.class);
		ListView feed = main.findViewById(R.id.main_list_publicsubscribe);
		Run.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 3);
		feed.performItemClick(new View(main), 2, 0);
		Intent intent = Run.started(main);
		Message m = (Message) intent.getSerializableExtra("subscribe");
		SubscribeContent page = Run.start(SubscribeContent.class, intent);
		assertEquals(m.getSubscribe_name(), text(page, R.id.main_textView));
		assertEquals(m.getMsg_comment() + "", text(page, R.id.comment_text));
		assertEquals(m.getMsg_like() + "", text(page, R.id.collection_text));
		assertEquals(m.getMsg_praise() + "", text(page, R.id.upupup_text));

		WebView web = page.findViewById(R.id.subscribemessage_context_webview);
		ShadowWebView shadow = shadowOf(web);
		// The shadow web view records loads but builds no history, so each load is followed by
		// pushEntryToHistory and an explicit onPageFinished before the bar is checked.
		assertEquals(m.getMsg_url(), shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(m.getMsg_url());
		shadow.getWebViewClient().onPageFinished(web, m.getMsg_url());
		View bar = page.findViewById(R.id.webview_function_layout);
		// With a single history entry there is nothing to go back to, so the function bar stays
		// hidden; it shows once the link has added a second entry.
		assertFalse(bar.isShown());
		// a link on the page opens in the same view and gives it history
		String link = "http://news.example/news/1.html";
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(link);
		shadow.getWebViewClient().onPageFinished(web, link);
		assertTrue(bar.isShown());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is spent on the web view's history (one goBack) and keeps the page
		// open. The second, with no history left, finishes the Activity.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());
	}

	@Test
	public void subscribeNeedsAUserThenTheServerAndTheReopenedPageHoldIt() {
		// Logged out, the subscribe button starts Login instead of sending anything to the server.
		SubscribeContent loggedOut = open(9);
		Run.click(loggedOut.getWindow().getDecorView(), R.id.subscribe_content_dy);
		assertEquals(Login.class.getName(), Run.startedClass(loggedOut));

		Run.login(ME);
		// The channel id (getMsg_tjpd) is read before subscribing, so the user's subscription list
		// can be searched for it afterwards.
		int channel = message(9).getMsg_tjpd();
		SubscribeContent page = open(9);
		View button = page.findViewById(R.id.subscribe_content_dy);
		assertEquals("订阅", text(page, R.id.subscribe_content_dy));
		// The button is disabled and its label becomes 已订阅 only after the server has accepted the
		// subscription.
		button.performClick();
		Run.until(() -> !button.isEnabled() && "已订阅".equals(text(page, R.id.subscribe_content_dy)));

		// A new page for the same message must learn the subscription from the server and disable
		// its button again.
		SubscribeContent again = open(9);
		View button2 = again.findViewById(R.id.subscribe_content_dy);
		Run.until(() -> !button2.isEnabled());
		assertEquals("已订阅", text(again, R.id.subscribe_content_dy));
		// Logging in again reads back the user's subscriptions, and they must now include the
		// channel.
		assertTrue(has(Run.login(ME).getSubscribes(), channel));

		// Unsubscribes through the API with 0, so that the next run starts unsubscribed; the
		// assertion after it proves the removal took place.
		Subscribe s = new Subscribe();
		s.setId(channel);
		API.upSubscribe(Run.app(), s, 0);
		assertFalse(has(Run.login(ME).getSubscribes(), channel));
	}

	/**
	 * Linear search by id; an empty list gives false.
	 */
	private static boolean has(List<Subscribe> list, int id) {
		for (Subscribe s : list)
			if (s.getId() == id)
				return true;
		return false;
	}

	/**
	 * Scans the first page, of up to 100, of the logged-in user's collected messages for the given
	 * message id.
	 */
	private static boolean collected(int id) {
		for (Message m : API.getLikeMessageList(Run.app(), 1, 100))
			if (m.getSubscribe_info_id() == id)
				return true;
		return false;
	}

	@Test
	public void collectNeedsAUserAndTogglesFromTheServersState() {
		SubscribeContent page = open(22);
		// Logged out, the collect button only shows a toast asking the user to log in.
		Run.click(page.getWindow().getDecorView(), R.id.collection_layout);
		assertEquals("还未登录，请登录后再进行收藏。", Run.toast());
		// a request the server refuses both ways (no session) fails once
		UNet.setSessid(null);
		assertFalse(API.LikeMessage(Run.app(), 1, 22));

		// collected earlier, elsewhere: no local row says so
		Run.login(ME);
		// The count is read after this API collect, so it already includes this user. Uncollecting
		// must take it to count - 1: for example, 5 becomes 4, then 5 again after collecting once
		// more.
		API.LikeMessage(Run.app(), 1, 22);
		int count = message(22).getMsg_like();
		SubscribeContent page2 = open(22);
		// The wait for the collected icon proves the page took its state from the server, since
		// nothing on the device recorded the collect.
		Run.until(() -> icon(page2, R.id.collection) == R.drawable.collected);
		Run.click(page2.getWindow().getDecorView(), R.id.collection_layout);
		Run.until(() -> icon(page2, R.id.collection) == R.drawable.save);
		assertEquals(count - 1 + "", text(page2, R.id.collection_text));
		assertFalse(collected(22));

		Run.click(page2.getWindow().getDecorView(), R.id.collection_layout);
		Run.until(() -> icon(page2, R.id.collection) == R.drawable.collected);
		assertEquals(count + "", text(page2, R.id.collection_text));
		assertTrue(collected(22));
		// The server's own count is back to count, which shows both toggles were sent to the
		// server and not only drawn.
		assertEquals(count, message(22).getMsg_like());
		// The final uncollect returns the message's state and count to what they were before the
		// test.
		API.LikeMessage(Run.app(), 0, 22);
	}

	@Test
	public void praiseCountsOnceAndIsReadAgainWhenReopened() {
		Run.login(ME);
		Message m = message(26);
		int count = m.getMsg_praise();
		// A controller is used so the page can be destroyed before it is started again. Praise has
		// no undo here, so each run adds one to the server's count.
		ActivityController<SubscribeContent> c = Robolectric.buildActivity(SubscribeContent.class, intent(m)).setup();
		SubscribeContent page = c.get();
		Run.click(page.getWindow().getDecorView(), R.id.upupup_layout);
		// The praise shows both on the page and on the server as count + 1: for example, 12 before
		// becomes 13.
		Run.until(() -> icon(page, R.id.upupup) == R.drawable.isgood);
		assertEquals(count + 1 + "", text(page, R.id.upupup_text));
		assertEquals(count + 1, message(26).getMsg_praise());
		// A second praise is refused on the device, with a toast.
		Run.click(page.getWindow().getDecorView(), R.id.upupup_layout);
		assertEquals("你已经赞过这条消息了！", Run.toast());
		c.pause().stop().destroy();

		// reopened from the same (older) list entry: the saved local state is read again
		SubscribeContent again = Run.start(SubscribeContent.class, intent(m));
		// m was fetched before the praise and still carries the old count. The praised icon and
		// count + 1 can therefore only come from the page's saved state.
		assertEquals(R.drawable.isgood, icon(again, R.id.upupup));
		assertEquals(count + 1 + "", text(again, R.id.upupup_text));
		// The toast count must grow by exactly one, so the reopened page gives a single refusal
		// and shows no other toast.
		int toasts = ShadowToast.shownToastCount();
		Run.click(again.getWindow().getDecorView(), R.id.upupup_layout);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("你已经赞过这条消息了！", Run.toast());
	}

	@Test
	public void withNoNetworkSubscribeCollectAndPraiseChangeNothing() {
		Run.login(ME);
		// This user already has message 8 collected, as the wait for the collected icon shows;
		// that state is what must survive the failed requests.
		Message m = message(8);
		SubscribeContent page = Run.start(SubscribeContent.class, intent(m));
		Run.until(() -> icon(page, R.id.collection) == R.drawable.collected);
		// The previous proxy port is restored in finally, so later tests can reach the server
		// again.
		String port = System.getProperty("http.proxyPort");
		// nothing listens on port 9, so every request fails
		System.setProperty("http.proxyPort", "9");
		try {
			for (int id : new int[] { R.id.subscribe_content_dy, R.id.collection_layout, R.id.upupup_layout })
				Run.click(page.getWindow().getDecorView(), id);
			// Gives the three failing requests time to return before the page is read.
			Run.settle(2000);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Every control must keep its state: the label is still 订阅, the icon still collected, and
		// both counts equal those of the message fetched before the clicks.
		assertEquals("订阅", text(page, R.id.subscribe_content_dy));
		assertEquals(R.drawable.collected, icon(page, R.id.collection));
		assertEquals(m.getMsg_like() + "|" + m.getMsg_praise(), text(page, R.id.collection_text) + "|" + text(page, R.id.upupup_text));
	}

	@Test
	public void shareCompletesWithANotificationRemovedTwoSecondsLater() {
		// Sharing posts its notification at once. The main looper is then advanced 1900 ms, when
		// the notification is still there, and 200 ms more, past 2000 ms, when it is gone.
		SubscribeContent page = open(27);
		Run.click(page.getWindow().getDecorView(), R.id.share_img_layout);
		ShadowNotificationManager nm = shadowOf(
				(NotificationManager) Run.app().getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals("分享完成", nm.getAllNotifications().get(0).tickerText.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(1, nm.getAllNotifications().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, nm.getAllNotifications().size());
	}
}
