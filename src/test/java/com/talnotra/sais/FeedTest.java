/*
 * Checks MainActivity's feed tabs with no session, so the home feed holds every channel's
 * messages. setUp starts a fresh MainActivity, and each test calls open first. open sets the list
 * and adapter fields that row, tap, item and tapRow rely on. The list wraps a
 * SubscribeMessageAdapter in a HeaderViewListAdapter, so list position p shows adapter item p - 1,
 * and the row at position 1 also holds the carousel. Expected content is read through the same API
 * calls instead of being fixed, apart from a few ids and counts.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talnotra.sais.adapter.SubscribeMessageAdapter;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.frament.MessageFrament;
import com.talnotra.sais.frament.NewUserFrament;
import com.talnotra.sais.frament.RecommendFrament;
import com.talnotra.utils.UNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** The three feeds: tab 1 fully, tabs 3 and 4 for their channel and the row-to-message mapping. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	/**
	 * Set by setUp, and replaced by leavingWhileAPageLoadsDoesNotCrash with a controller-built
	 * instance.
	 */
	private MainActivity main;
	/**
	 * Null until open runs, so every helper below needs open to have run first.
	 */
	private ListView list;
	/**
	 * The adapter under the header wrapper; its item i sits at list position i + 1.
	 */
	private SubscribeMessageAdapter adapter;

	@Before
	public void setUp() {
		UNet.setSessid(null);// nobody logged in: the home feed holds every channel
		main = Run.start(MainActivity.class);
	}

	/** Shows the tab and waits until its first page is laid out. */
	private void open(int tab, Class<? extends Fragment> cls) {
		// After the click, the tab's list is found through its fragment's class, since each feed
		// fragment has its own main_list_publicsubscribe.
		Run.click(main.getWindow().getDecorView(), tab);
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				list = (ListView) f.getView().findViewById(R.id.main_list_publicsubscribe);
		// Position 1 laid out with its carousel and a non-empty title means the first page has
		// arrived and been bound.
		Run.until(() -> row(1) != null && row(1).findViewById(R.id.viewpager) != null
				&& Run.text(row(1), R.id.subsrcibemessage_title_text).length() > 0);
		// Unwrapped only after the wait, since the list holds the header wrapper.
		adapter = (SubscribeMessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The view of the list position, null when it is not laid out. */
	private View row(int position) {
		// getChildAt takes an index among the laid-out children, so the position is shifted by the
		// first visible one; positions off screen give null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls the list position into view and taps it. */
	private View tap(int position) {
		// The selection only takes effect at the next layout, hence the wait before reading the
		// row. The real row view is passed so listeners that read it see the tapped row.
		list.setSelection(position);
		Run.until(() -> row(position) != null);
		list.performItemClick(row(position), position, 0);
		return row(position);
	}

	private Message item(int i) {
		// Indexes the adapter rather than the list, so i is one less than the list position.
		return (Message) adapter.getItem(i);
	}

	/** Taps the list row at the position: the screen opened gets the message the row shows. */
	private void tapRow(int position) {
		View row = tap(position);
		Intent intent = Run.started(main);
		assertEquals(SubscribeContent.class.getName(), intent.getComponent().getClassName());
		// Comparing the row's title with the intent's subscribe extra catches a row that opens its
		// neighbour's message.
		assertEquals(Run.text(row, R.id.subsrcibemessage_title_text),
				((Message) intent.getSerializableExtra("subscribe")).getSubscribe_info_title());
	}

	@Test
	public void firstPageShowsFourInTheCarouselAndSwipes() {
		open(R.id.id_tab_lifo_ly, MessageFrament.class);
		// The same page 1 of 10 that the feed loads. Its first four messages go to the carousel,
		// so the list holds size - 4 rows and adapter item 0 is page item 4.
		List<Message> page = API.getAllSubscribeMessage(Run.app(), 1, 10);
		assertEquals(page.size() - 4, adapter.getCount());
		assertEquals(page.get(4).getSubscribe_info_title(), item(0).getSubscribe_info_title());
		View row = row(1);
		ViewPager pager = (ViewPager) row.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) row.findViewById(R.id.ll);
		// One carousel page per diverted message, starting with page item 0.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(page.get(0).getSubscribe_info_title(), Run.text(row, R.id.subscribe_item_viewpage_text));
		// Moving to index 2 changes the caption to page item 2. The dot for the current page is
		// the disabled one, and the others stay enabled.
		pager.setCurrentItem(2);
		assertEquals(page.get(2).getSubscribe_info_title(), Run.text(row, R.id.subscribe_item_viewpage_text));
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
	}

	@Test
	public void rowsAndCarouselPagesOpenTheirMessages() {
		open(R.id.id_tab_lifo_ly, MessageFrament.class);
		// List position 3 is adapter item 2.
		tapRow(3);
		// Scrolls back to the top so the carousel row is laid out again.
		list.setSelection(1);
		Run.until(() -> row(1) != null);
		ViewPager pager = (ViewPager) row(1).findViewById(R.id.viewpager);
		// Pager children carry their page index as a tag; clicking the child tagged 1 must open
		// page item 1 of the feed's first page.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Integer.valueOf(1).equals(pager.getChildAt(i).getTag()))
				pager.getChildAt(i).performClick();
		assertEquals(API.getAllSubscribeMessage(Run.app(), 1, 10).get(1).getSubscribe_info_title(),
				((Message) Run.started(main).getSerializableExtra("subscribe")).getSubscribe_info_title());
	}

	@Test
	public void pullingDownReloadsAndTellsWhen() {
		open(R.id.id_tab_lifo_ly, MessageFrament.class);
		// A down near the top, moves of 40 pixels down to 700, and then an up. The pull header's
		// updated-at label must then start with 最近更新：.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 700; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 700, 0));
		Run.until(() -> Run.text(list, R.id.pull_to_refresh_updated_at).startsWith("最近更新："));
	}

	/** Scrolling to the footer appends pages; the app message (14) then opens its download page or its app. */
	@Test
	public void footerAppendsNextPageAndAppMessageOpens() throws Exception {
		open(R.id.id_tab_lifo_ly, MessageFrament.class);
		// told counts data-set-changed notices; it is an array so the anonymous observer can
		// change it.
		int app = -1, told[] = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0]++;
			}
		});
		// Keeps loading pages until one holds message id 14; app is then its list position, i + 1.
		while (app < 0) {
			int before = adapter.getCount(), toldBefore = told[0];
			list.setSelection(list.getCount() - 1);
			Run.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			// The list's own scroll listener is told IDLE while the last row is visible, as the
			// end of a scroll would report.
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Plus 2 for the header and footer, which the list carries beyond the adapter's rows.
			Run.until(() -> adapter.getCount() > before && list.getCount() == adapter.getCount() + 2);
			assertTrue(told[0] > toldBefore);// the list is told of the new rows
			for (int i = 0; i < adapter.getCount(); i++)
				if (item(i).getSubscribe_info_id() == 14)
					app = i + 1;
		}
		// With no app to launch, the tap shows this toast and opens the download page in
		// WebChannel.
		tap(app);
		Run.until(() -> "打开失败，正在前往App下载页".equals(Run.toast()));
		Intent web = Run.started(main);
		assertEquals(WebChannel.class.getName(), web.getComponent().getClassName());
		assertEquals("http://campus.example/app/ecard.apk", web.getStringExtra("url"));

		// Registers an activity with a MAIN/LAUNCHER filter so the package manager can resolve a
		// launch for that package; the second tap must then start this component.
		ComponentName ecard = new ComponentName("com.campus.ecard", "com.campus.ecard.Main");
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		pm.addActivityIfNotPresent(ecard);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(ecard, launcher);
		tap(app);
		Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the intent found by the successful poll, since
		// getNextStartedActivity consumes it.
		Run.until(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(ecard, started[0].getComponent());
	}

	/** Leaving the screen while the next page loads: the load ends without a crash. */
	@Test
	public void leavingWhileAPageLoadsDoesNotCrash() {
		// Built through a controller so the test can destroy the activity while a load is running.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		open(R.id.id_tab_lifo_ly, MessageFrament.class);
		Throwable[] thrown = new Throwable[1];
		// Records an exception from any thread, so a crash in the load thread fails the test
		// instead of going unseen; the handler is reset afterwards.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		View progress = list.findViewById(R.id.listview_foot_progress);
		synchronized (android.os.Message.sPoolSync) {// the load's thread waits at its first step until the screen is gone
			list.setSelection(list.getCount() - 1);
			Run.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The activity is destroyed while the lock is still held, so the load goes on only
			// after the screen is gone.
			c.pause().stop().destroy();
		}
		// Ends on either a thrown exception or the hidden footer progress, which marks the load as
		// finished.
		Run.until(() -> thrown[0] != null || progress.getVisibility() == View.GONE);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(thrown[0]);
	}

	/** Tabs 3 and 4 list their own channel, and a row opens the message it shows. */
	@Test
	public void newStudentAndRecommendFeedsShowTheirChannel() {
		// Each entry holds the tab's view id, its fragment class and the subscribe id that every
		// row in that tab must have.
		Object[][] tabs = { { R.id.id_tab_foquan_sc, NewUserFrament.class, 1376 },
				{ R.id.id_tab_foquan_ly, RecommendFrament.class, 1377 } };
		for (Object[] tab : tabs) {
			open((Integer) tab[0], (Class<? extends Fragment>) tab[1]);
			for (int i = 0; i < adapter.getCount(); i++)
				assertEquals(tab[2], item(i).getSubscribe_id());
			// List position 2 must then open the message it shows.
			tapRow(2);
		}
	}
}
