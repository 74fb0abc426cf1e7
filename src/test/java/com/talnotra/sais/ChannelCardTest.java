/*
 * Drives SubscribeInfoContent against the server's current data. music fetches 音乐学院 afresh on each
 * call and card opens the screen with a channel as its extra. toggle taps the subscribe button,
 * waits for the screen to finish and refetches the channel, so each check compares the server
 * before and after one tap. The main test toggles twice, so the channel and the user's
 * subscriptions end as they began.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Subscribe;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.UNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SubscribeInfoContent: a channel's card; subscribe and unsubscribe; history (see MessageListsTest for the list). */
@RunWith(RobolectricTestRunner.class)
public class ChannelCardTest {

	/** 音乐学院: a channel no other test subscribes to, as the server now holds it. */
	private static Subscribe music() {
		return API.searchSubscribe(Run.app(), "音乐学院", 1, 20).get(0);
	}

	private static SubscribeInfoContent card(Subscribe s) {
		// The channel travels as the "subscribe_info" extra that the screen fills its views from.
		return Run.start(SubscribeInfoContent.class, new Intent(Run.app(), SubscribeInfoContent.class).putExtra("subscribe_info", s));
	}

	private static boolean mine(User user, int id) {
		// True when id is among the user's channels; the test expects the User that Run.login
		// returned to reflect each toggle.
		for (Subscribe s : user.getSubscribes())
			if (s.getId() == id)
				return true;
		return false;
	}

	/** Taps the button and waits for the card to close; returns the channel as the server then holds it. */
	private static Subscribe toggle(SubscribeInfoContent card) {
		Run.click(card.getWindow().getDecorView(), R.id.subscribe_button);
		Run.until(() -> card.isFinishing());
		assertEquals("操作成功", Run.toast());
		return music();
	}

	@Test
	public void cardShowsTheChannelAndSubscribesAndUnsubscribes() {
		User user = Run.login(Run.STUDENT);
		Subscribe before = music();
		SubscribeInfoContent card = card(before);
		View root = card.getWindow().getDecorView();
		assertEquals("音乐学院", Run.text(root, R.id.subscribe_name));
		assertEquals(String.valueOf(before.getSubscribe_numb()), Run.text(root, R.id.subscribe_function_num));
		assertEquals(before.getChannel_introduction(), Run.text(root, R.id.subscribe_function_info));
		Run.until(() -> card.<android.widget.ImageView>findViewById(R.id.subscribe_logo).getDrawable() != null);
		// Type 1 means subscribed, so toggling from 1 lowers the count by one and from 0 raises
		// it; for example, type 0 with 40 subscribers should become type 1 with 41.
		int was = before.getType(), step = was == 1 ? -1 : 1;
		Subscribe after = toggle(card);
		assertEquals(1 - was, after.getType());
		assertEquals(before.getSubscribe_numb() + step, after.getSubscribe_numb());
		assertEquals(after.getType() == 1, mine(user, after.getId()));
		// the card now offers the other way; back to where the server was
		SubscribeInfoContent again = card(after);
		// A card opened on the updated channel shows the subscribed label exactly when its type is
		// 1.
		assertEquals(after.getType() == 1, Run.text(again.getWindow().getDecorView(), R.id.subscribe_button)
				.equals(again.getString(R.string.subscribeed)));
		Subscribe back = toggle(again);
		assertEquals(was, back.getType());
		assertEquals(before.getSubscribe_numb(), back.getSubscribe_numb());
		assertEquals(was == 1, mine(user, back.getId()));
	}

	@Test
	public void subscribingWithNobodyLoggedInOpensLogin() {
		// Without a session the user counts as logged out.
		UNet.setSessid(null);
		Subscribe before = music();
		SubscribeInfoContent card = card(before);
		Run.click(card.getWindow().getDecorView(), R.id.subscribe_button);
		assertEquals(Login.class.getName(), Run.startedClass(card));
		// After a short wait the card must still be open and the count unchanged, so no
		// subscription went through.
		Run.settle(200);
		assertTrue(!card.isFinishing());
		assertEquals(before.getSubscribe_numb(), music().getSubscribe_numb());
	}

	@Test
	public void aChannelWithoutMessagesHasNoHistory() {
		SubscribeInfoContent card = card(API.searchSubscribe(Run.app(), "心理健康", 1, 20).get(0));
		Run.click(card.getWindow().getDecorView(), R.id.seehistory);
		Run.until(() -> "该类型下暂无历史消息".equals(Run.toast()));
	}
}
