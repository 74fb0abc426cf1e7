/*
 * Exercises HistoryNews and ChannelContentList, which both show a channel's messages between a
 * pull header and a footer. List position p is therefore message p - 1, and the count is messages
 * plus 2. Screens are started with a messages extra; stale drops the newest message so that a pull
 * has something new to load. pull and scrollToEnd drive the list as a finger would. banner and
 * held check what a refresh reports, and that the banner then goes away.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.utils.UNet;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** HistoryNews and ChannelContentList: a list of messages, pull to refresh, more at the end, a message opens. */
@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {

	/** A phone the user touches is in touch mode; lists then lay out from their (pull) header. */
	@Before
	public void touch() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** A pull as a finger makes it, from a row down in steps, so the list reports its scroll states. */
	private static void pull(ListView list) {
		// Starts 5 pixels into child 1, below the header. It moves 100 pixels per step over nine
		// steps, 900 in all, with event times rising by 10.
		int y = list.getChildAt(1).getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 9; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 10, y + i * 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, y + 900, 0));
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		Run.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The listener is read from the private mOnScrollListener field and told IDLE, as the end
		// of a scroll would report.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String banner(Activity a) {
		return Run.text(a.getWindow().getDecorView(), R.id.sub_refresh_show_message);
	}

	/** The banner holds about a second while the screen keeps running, then slides away. */
	private static void held(Activity a) {
		assertTrue(a.findViewById(R.id.sub_refresh_show_message).isShown());
		// Two seconds of looper time cover both the hold and the slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(a.findViewById(R.id.sub_refresh_show_message).isShown());
	}

	/** The list as it was before the channel's newest message came. */
	private static Intent stale(Intent intent) {
		// Copied so the removal leaves the extra's own list object alone. With n messages in the
		// extra the screen starts with n - 1, and a pull must report n loaded.
		List<Message> l = new ArrayList<Message>((List<Message>) intent.getSerializableExtra("messages"));
		l.remove(0);
		return intent.putExtra("messages", (Serializable) l);
	}

	@Test
	public void historyOpensAllOfTheFirstPageAndRefreshes() {
		// Finds the channel by name and opens its card; the history button must then start
		// HistoryNews with its first page.
		Subscribe guide = API.searchSubscribe(Run.app(), "新生指南", 1, 20).get(0);
		SubscribeInfoContent card = Run.start(SubscribeInfoContent.class,
				new Intent(Run.app(), SubscribeInfoContent.class).putExtra("subscribe_info", guide));
		Run.click(card.getWindow().getDecorView(), R.id.seehistory);
		Run.until(() -> shadowOf(card).peekNextStartedActivity() != null);
		Intent intent = Run.started(card);
		// The card must pass the whole first page of 10 for channel 1376, n messages.
		int n = API.getSubscribeMessage(Run.app(), 1376, 1, 10).size();
		assertEquals(n, ((List<?>) intent.getSerializableExtra("messages")).size());
		HistoryNews h = Run.start(HistoryNews.class, stale(intent));
		ListView list = h.findViewById(R.id.history_list_news);
		pull(list);
		// One message was removed by stale, so the refresh still reports all n as loaded.
		Run.until(() -> banner(h).equals("刷新完毕,加载了" + n + "条数据"));
		held(h);
		// n messages plus the header and the footer.
		assertEquals(n + 2, list.getCount());
		list.performItemClick(null, 1, 0);
		assertEquals(SubscribeContent.class.getName(), Run.startedClass(h));
	}

	/** A list that fits on the screen: the pull's own drag reaches the footer, and the pull still loads page 1. */
	@Test
	public void pullOnAShortListShowsTheNewMessage() {
		// The publisher's login lets SendMessage below post to channel 1390.
		Run.login(Run.PUBLISHER);
		// one message and the footer fit on the screen
		List<Message> page = API.getSubscribeMessage(Run.app(), 1390, 1, 10).subList(0, 1);
		ChannelContentList c = Run.start(ChannelContentList.class, new Intent(Run.app(), ChannelContentList.class)
				.putExtra("subscribe_id", 1390).putExtra("messages", new ArrayList<Message>(page)));
		HistoryNews h = Run.start(HistoryNews.class, new Intent(Run.app(), HistoryNews.class).putExtra("subscribe",
				API.searchSubscribe(Run.app(), "学生会", 1, 20).get(0)).putExtra("messages", new ArrayList<Message>(page)));
		// The timestamp keeps this message apart from ones sent by earlier runs.
		String title = "短列表 " + System.currentTimeMillis();
		assertTrue(API.SendMessage(Run.app(), 1390, title, "下拉刷新", null));
		for (Activity a : new Activity[] { c, h }) {
			ListView list = a.findViewById(a == c ? R.id.list_subscribe_msg : R.id.history_list_news);
			pull(list);
			Run.until(() -> banner(a).startsWith("刷新完毕,加载了"));
			// Position 1, the first row under the header, must be the message just sent.
			assertEquals(title, ((Message) list.getItemAtPosition(1)).getSubscribe_info_title());
			held(a);
			// A second pull right after finds nothing new and reports 没有新更新.
			pull(list);
			Run.until(() -> banner(a).equals("没有新更新"));
		}
	}

	@Test
	public void channelListRefreshesLoadsMoreAndOpensApps() {
		UNet.setSessid(null);
		List<Message> page = API.getSubscribeMessage(Run.app(), 1376, 1, 10);
		Intent intent = new Intent(Run.app(), ChannelContentList.class).putExtra("subscribe_id", 1376)
				.putExtra("messages", (Serializable) page);
		// stale leaves page.size() - 1 messages, so the refresh reports page.size() loaded.
		ChannelContentList c = Run.start(ChannelContentList.class, stale(intent));
		ListView list = c.findViewById(R.id.list_subscribe_msg);
		pull(list);
		Run.until(() -> banner(c).equals("刷新完毕,加载了" + page.size() + "条数据"));
		held(c);
		assertEquals(page.size() + 2, list.getCount());
		list.performItemClick(null, 1, 0);
		assertEquals(SubscribeContent.class.getName(), Run.startedClass(c));
		// all messages: more at the end
		ChannelContentList all = Run.start(ChannelContentList.class, new Intent(Run.app(), ChannelContentList.class)
				.putExtra("subscribe_id", -1).putExtra("messages", (Serializable) API.getAllSubscribeMessage(Run.app(), 1, 10)));
		ListView more = all.findViewById(R.id.list_subscribe_msg);
		scrollToEnd(more);
		Run.until(() -> more.getCount() == 20 + 2);
		// an app's message opens its download page when the app is not installed
		List<Message> app = new ArrayList<Message>();
		// Keeps only channel 1377's messages of type 2, so position 1 is such a message. With no
		// app installed, it opens WebChannel on the download url.
		for (Message m : API.getSubscribeMessage(Run.app(), 1377, 1, 10))
			if (m.getMsg_type() == 2)
				app.add(m);
		ChannelContentList apps = Run.start(ChannelContentList.class, new Intent(Run.app(), ChannelContentList.class)
				.putExtra("subscribe_id", 1377).putExtra("messages", (Serializable) app));
		((ListView) apps.findViewById(R.id.list_subscribe_msg)).performItemClick(null, 1, 0);
		Run.until(() -> shadowOf(apps).peekNextStartedActivity() != null);
		Intent download = Run.started(apps);
		assertEquals(WebChannel.class.getName(), download.getComponent().getClassName());
		assertEquals("http://campus.example/app/ecard.apk", download.getStringExtra("url"));
	}
}
