/*
 * Builds list rows straight from adapters, without their screens. Each row comes from getView with
 * no convert view and a throwaway FrameLayout as parent, and the test reads the TextViews bound
 * inside it. The setup method logs in the seeded student so that the phonebook and inbox calls
 * have a server session. The message and grid tests build their data by hand instead, parsing
 * Message from JSON with Gson so the adapter sees the same fields the server would send.
 */
package com.talnotra.sais.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnotra.app.AppContext;
import com.talnotra.sais.R;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Email;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Rows of the adapters whose screens are outside the first commit, bound from the server's data. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
	private AppContext app;
	private FrameLayout parent;

	@Before
	public void login() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		// Only used as the parent argument for inflation, so rows get layout params; it is never
		// laid out or attached.
		parent = new FrameLayout(app);
		assertNotNull(API.Login(app, "20150101", "123456"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void phonebookRowShowsContact() {
		// An empty keyword with page 1 and size 10 returns the first ten contacts; the first row
		// is checked.
		List<User> users = API.getPhonebook(app, "", 1, 10);
		View row = new AddressBookListViewAdapter(app, users).getView(0, null, parent);
		assertEquals("张伟", text(row, R.id.addressbook_listviewitem_textview_name));
		assertEquals("13800000001", text(row, R.id.addressbook_listviewitem_textview_telephone));
		assertEquals("计算机科学与技术学院", text(row, R.id.addressbook_listview_textview_text));
	}

	@Test
	public void inboxRowShowsMail() {
		List<Email> mails = API.getInBoxEmails(app, 1, 10);
		EmailListViewAdapter adapter = new EmailListViewAdapter(app, mails);
		// Rows are scanned for the mail's subject instead of being taken by position. The method
		// returns on the first match and fails once every row has been tried.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			if (text(row, R.id.email_listviewitem_textview_theme).equals("奖学金申请材料")) {
				assertEquals("李静", text(row, R.id.email_listviewitem_textview_inname));
				assertEquals("2015-09-02 10:00:00", text(row, R.id.email_listviewitem_textview_time));
				return;
			}
		}
		fail("mail missing from the inbox rows");
	}

	@Test
	public void messageRowShowsPlainContentAndKeepsItsList() {
		List<Message> messages = new ArrayList<Message>();
		// The content is HTML. The expected row text has both the tags and the &nbsp; entity
		// removed, with no space left in its place.
		messages.add(new Gson().fromJson("{\"msg_title\":\"报到\",\"msg_content\":\"<p>新生&nbsp;报到</p>\"}", Message.class));
		// This adapter is given a real Activity built by Robolectric instead of the application
		// context.
		SubscribeMessageAdapter adapter = new SubscribeMessageAdapter(Robolectric.setupActivity(Activity.class), messages);
		assertEquals("新生报到", text(adapter.getView(0, null, parent), R.id.submsg_item_message_textview));
		// Handing the adapter the very list it already holds must leave exactly one item, neither
		// emptying the list nor doubling it.
		adapter.setMessages(messages);
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void fourMessagesShowInTheCarouselRowAlone() {
		List<Message> messages = new ArrayList<Message>();
		for (int i = 1; i <= 4; i++)
			messages.add(new Gson().fromJson("{\"msg_title\":\"第" + i + "条\"}", Message.class));
		// With the extra argument 1, four messages collapse into a single row instead of one row
		// each.
		SubscribeMessageAdapter adapter = new SubscribeMessageAdapter(Robolectric.setupActivity(Activity.class), messages, 1);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.subscribe_item_relative).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.f_ll).getVisibility());
		// The row's pager holds all four messages, and the caption shows the first title.
		assertEquals(4, ((ViewPager) row.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("第1条", text(row, R.id.subscribe_item_viewpage_text));
	}

	@Test
	public void appCellIsAThirdOfTheGrid() {
		GridView grid = new GridView(app);
		// The grid is laid out 900 by 600. The cell comes out at 299 by 199, one pixel under a
		// third of each side.
		grid.layout(0, 0, 900, 600);
		List<HashMap<String, Bitmap>> functions = new ArrayList<HashMap<String, Bitmap>>();
		HashMap<String, Bitmap> function = new HashMap<String, Bitmap>();
		function.put("通讯录", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		functions.add(function);
		View cell = new MyAppGridAdapter(app, functions, grid).getView(0, null, grid);
		assertEquals(299, cell.getLayoutParams().width);
		assertEquals(199, cell.getLayoutParams().height);
		assertEquals("通讯录", text(cell, R.id.myzone_function_name));
	}
}
