/*
 * Exercises SearchActivity through its exposed list view and search box. Each step changes the
 * box's text, sometimes followed by an Enter key, and Run.until waits for the list or the
 * suggestion adapter to reach the expected count. One test pages the list, searches, clears the
 * search, opens a channel and reads the result intent when the screen closes. The other searches
 * for a name with no match and checks the empty-state messages.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.talnotra.sais.bean.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** SearchActivity: browse, suggestions, search by name, more pages, open a channel and return the opened ones. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The box is given focus through the shadow and only a key-down Enter is dispatched, so the
	 * screen has to act on ACTION_DOWN for a search to run.
	 */
	private static void enter(SearchActivity s, String text) {
		s.searchText.setText(text);
		shadowOf(s).setCurrentFocus(s.searchText);
		s.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void browseSearchOpenAndReturn() {
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity s = c.get();
		ListView list = s.pullToRefreshGridView;
		// The first load fills exactly one page. The footer click must load a further page, so the
		// count then exceeds PAGESIZE.
		Run.until(() -> list.getCount() == SearchActivity.PAGESIZE);
		Run.click(s.getWindow().getDecorView(), R.id.search_refresh_footview);
		Run.until(() -> list.getCount() > SearchActivity.PAGESIZE);
		// suggestions and a search start at page 1, whatever page the list had reached
		s.searchText.setText("学院");
		// Setting text without pressing Enter is enough to fetch suggestions; seven channels match
		// the keyword.
		Run.until(() -> s.searchText.getAdapter() != null && s.searchText.getAdapter().getCount() == 7);
		enter(s, "学院");
		// The same seven fill the list after Enter, even though the list had already paged past
		// page 1.
		Run.until(() -> list.getCount() == 7);
		assertEquals("计算机学院", ((Subscribe) list.getItemAtPosition(0)).getName());
		// an empty box browses all channels again
		enter(s, "");
		Run.until(() -> list.getCount() == SearchActivity.PAGESIZE);
		// a channel opens its card; back returns it
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(SubscribeInfoContent.class.getName(), Run.startedClass(s));
		// Cycles the lifecycle to simulate coming back from the started card screen.
		c.pause().stop().restart().start().resume();
		// The title bar's left button closes the screen with RESULT_OK and an "items" extra, whose
		// first entry is the channel opened above.
		Run.click(s.getWindow().getDecorView(), R.id.slidingmenu_menu_copy);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		List<Subscribe> items = (List<Subscribe>) shadowOf(s).getResultIntent().getSerializableExtra("items");
		assertEquals(((Subscribe) list.getItemAtPosition(2)).getId(), items.get(0).getId());
	}

	@Test
	public void aNameThatMatchesNothingShowsNothing() {
		SearchActivity s = Run.start(SearchActivity.class);
		Run.until(() -> s.pullToRefreshGridView.getCount() > 0);
		enter(s, "没有这个频道");
		Run.until(() -> s.pullToRefreshGridView.getCount() == 0);
		assertEquals("无内容", Run.toast());
		assertEquals("暂无信息", Run.text(s.getWindow().getDecorView(), R.id.search_refresh_foottextview));
	}
}
