/*
 * Drives SubscriptionManagement as a logged-in student and checks its channel list against that
 * user's own channels. One test walks a single screen through a fixed order: the first page, the
 * footer, the group tabs, the popup's groups, a channel's card and search. Each step leaves the
 * list filtered for the next one. The helpers read or click the live views, and flip changes the
 * test's User the way the card would, so the expected mark can be worked out after each return.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** SubscriptionManagement: all channels by pages, the group tabs, the 分类 popup, marks, a channel's card and search. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	private static String first(ListView list) {
		// The cast holds because this is only called on the channel list, whose items are
		// Subscribe.
		return ((Subscribe) list.getItemAtPosition(0)).getName();
	}

	private static void tab(SubscriptionManagement m, String name) {
		// Clicks every child whose text equals the name, not just the first one it finds.
		for (int i = 0; i < m.top_group.getChildCount(); i++)
			if (((TextView) m.top_group.getChildAt(i)).getText().equals(name))
				m.top_group.getChildAt(i).performClick();
	}

	private static boolean marked(ListView list, int child) {
		// Child index is among the laid-out rows, so it equals list position 0 only while the
		// first visible position is 0.
		return list.getChildAt(child).findViewById(R.id.subscribe_subscript).getVisibility() == View.VISIBLE;
	}

	/** What a channel's card does to the user's channels when it subscribes or unsubscribes. */
	private static void flip(User user, Subscribe s) {
		// Matches by id rather than by object, so a copy of the channel from another list still
		// removes the user's entry. Returning right after the remove keeps the loop from iterating
		// over the changed list.
		for (Subscribe mine : user.getSubscribes())
			if (mine.getId() == s.getId()) {
				user.getSubscribes().remove(mine);
				return;
			}
		user.getSubscribes().add(s);
	}

	@Test
	public void pagesTabsPopupCardAndSearch() {
		// This is the same User object that flip later changes, and the screen is expected to read
		// it again on return.
		User user = Run.login(Run.STUDENT);
		ActivityController<SubscriptionManagement> c = Robolectric.buildActivity(SubscriptionManagement.class).setup();
		SubscriptionManagement m = c.get();
		ListView list = m.pullToRefreshGridView;
		// The first page holds 20 channels and the group bar holds three tabs; top_group is
		// checked for null before its children are counted.
		Run.until(() -> list.getCount() == 20 && m.top_group != null && m.top_group.getChildCount() == 3);
		for (int i = 0; i < 20; i++) {
			boolean mine = false;
			for (Subscribe s : user.getSubscribes())
				mine |= s.getId() == ((Subscribe) list.getItemAtPosition(i)).getId();
			// A null convertView builds a fresh row for each position, so all 20 rows are checked,
			// not only those laid out.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(mine, row.findViewById(R.id.subscribe_subscript).getVisibility() == View.VISIBLE);
		}
		Run.click(m.getWindow().getDecorView(), R.id.pull_refresh_footview);
		// 26 is the first 20 plus the 6 that the footer loads, after which nothing is left to
		// load.
		Run.until(() -> list.getCount() == 26);
		assertEquals("已加载全部", Run.text(m.getWindow().getDecorView(), R.id.pull_refresh_foottextview));
		tab(m, "热门");
		Run.until(() -> list.getCount() == 5);
		assertEquals("校园新闻", first(list));
		tab(m, "推荐");
		Run.until(() -> list.getCount() == 3);
		tab(m, "分类");
		Run.until(() -> m.type_popWindow.isShowing());
		ListView groups = m.typeList;
		assertEquals(8, groups.getCount());
		// Group 2 of the 8 gives 7 channels, starting with 计算机学院, and must close the popup.
		groups.performItemClick(null, 2, 0);
		Run.until(() -> list.getCount() == 7 && first(list).equals("计算机学院"));
		assertTrue(!m.type_popWindow.isShowing());
		tab(m, "分类");
		Run.until(() -> m.type_popWindow.isShowing());
		groups.performItemClick(null, 5, 0);
		// Group 5 brings back a full 20-row list, which leaves a channel at position 0 for the
		// card step.
		Run.until(() -> list.getCount() == 20);
		// a channel opens its card, and its row is redrawn on return (the card may have changed the user's channels)
		Subscribe chosen = (Subscribe) list.getItemAtPosition(0);
		list.performItemClick(null, 0, 0);
		assertEquals(SubscribeInfoContent.class.getName(), Run.startedClass(m));
		// The row's mark before the card opens; after flip and the restart cycle, the row must
		// show the opposite.
		boolean marked = marked(list, 0);
		flip(user, chosen);
		// Running pause through resume without finishing is the return path on which the row is
		// redrawn.
		c.pause().stop().restart().start().resume();
		assertEquals(!marked, marked(list, 0));
		// search opens for a result, and the channels opened there are redrawn
		Run.click(m.getWindow().getDecorView(), R.id.main_imageview_copy);
		Intent search = Run.started(m);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// This second flip undoes the first, so the row must come back from search with its
		// original mark.
		flip(user, chosen);
		ArrayList<Subscribe> items = new ArrayList<Subscribe>();
		items.add(chosen);
		// Delivers the search result with the chosen channel in the items extra.
		shadowOf(m).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("items", items));
		assertEquals(marked, marked(list, 0));
	}
}
