/*
 * Checks ChannelActivity's list against server data. Rows must be sorted by the first letter of
 * each channel's index string, and a letter header must show only on the first row of each letter.
 * Channel 1376's row must preview the title of its newest message, and tapping it must open
 * ChannelContentList for 1376 with those messages.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** ChannelActivity: the user's and the public channels under their letters; a tap opens the channel's messages. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

	@Test
	public void channelsUnderTheirLettersOpenTheirMessages() {
		User user = Run.login(Run.STUDENT);
		ChannelActivity a = Run.start(ChannelActivity.class);
		ListView list = a.findViewById(R.id.channel_list);
		// every channel the user has, the public ones included
		Run.until(() -> list.getCount() == user.getSubscribes().size());
		// The first item of page 1 is the message the channel row is expected to preview.
		List<Message> page = API.getSubscribeMessage(Run.app(), 1376, 1, 10);
		String last = page.get(0).getSubscribe_info_title();
		String prev = "";
		int guide = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Subscribe s = (Subscribe) list.getItemAtPosition(i);
			String letter = s.getIndexStr().substring(0, 1).toUpperCase();
			assertTrue(letter.compareTo(prev) >= 0);
			View row = list.getAdapter().getView(i, null, list);
			// The header shows exactly when the letter differs from the row before; prev starts
			// empty, so the first row always shows one.
			assertEquals(!letter.equals(prev), row.findViewById(R.id.mylistview_item_dr).getVisibility() == View.VISIBLE);
			assertEquals(letter, Run.text(row, R.id.mylistview_item_dr));
			if (s.getId() == 1376) {
				guide = i;
				assertEquals(last, Run.text(row, R.id.mylistview_item_textview_info));
			}
			prev = letter;
		}
		list.performItemClick(null, guide, 0);
		Run.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent open = Run.started(a);
		assertEquals(1376, open.getIntExtra("subscribe_id", 0));
		ChannelContentList c = Run.start(ChannelContentList.class, open);
		assertEquals("新生指南", Run.text(c.getWindow().getDecorView(), R.id.main_textView));
		ListView messages = c.findViewById(R.id.list_subscribe_msg);
		// The message list counts two items besides the messages, and the first message sits at
		// position 1.
		assertEquals(page.size() + 2, messages.getCount());
		assertEquals(last, ((Message) messages.getItemAtPosition(1)).getSubscribe_info_title());
		// the right title image opens the channel directory
		Run.click(a.getWindow().getDecorView(), R.id.main_imageview_copy);
		assertEquals(SubscriptionManagement.class.getName(), Run.startedClass(a));
	}
}
