/*
 * Drives the phone-sales screens end to end: the IVisonActivity hub, TelecommActivity, the
 * GoujiActivity and XuanhaoActivity wizards, and JDTWebActivity. Alongside, edu calls the server's
 * service directly to create competing orders and to check what was stored. DataHelper is a
 * singleton holding the catalogue and the registered user, so setUp resets it and hub waits for it
 * to fill. Each wizard step is an inflated ViewStub inside one Activity; step finds a step's root,
 * and clicks move between steps. drain waits out AsyncTask background work before checking state
 * that must not change.
 */
package com.talnotra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnotra.sais.IVisonActivity;
import com.talnotra.sais.R;
import com.talnotra.sais.Run;
import com.talnotra.server.ui.JDTWebView;
import com.talnotra.utils.HttpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The phone-sales jobs (购机选号) against the replacement server's /edu service. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSalesTest {

	@Before
	public void setUp() {
		// The singleton outlives each test's Activities. Resetting it stops a catalogue or user
		// left by one test from leaking into the next.
		DataHelper.instance().onDestroy();
	}

	private static String edu(String path) {
		// A direct GET with no extra parameters, returning the response body as a string.
		return HttpUtil.getRequest("http://203.0.113.10/edu/" + path, null);
	}

	private static List<String> unsold() {
		// The server returns a JSON array of unsold numbers in its own order. The wizards must
		// suggest its first two.
		return Arrays.asList(new Gson().fromJson(edu("tel/getNotSoldList"), String[].class));
	}

	/** The hub, once its three lists are in DataHelper. */
	private static TelecommActivity hub() {
		TelecommActivity hub = Run.start(TelecommActivity.class);
		// Only the number list is waited on. Tests that need the suits or plans assert those
		// themselves.
		Run.until(() -> !DataHelper.instance().getTelNums().isEmpty());
		return hub;
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
		Run.click(from.getWindow().getDecorView(), button);
		// Run.started takes the intent the click recorded, and a new Activity is built from it,
		// because Robolectric does not start that Activity by itself.
		return Run.start(cls, Run.started(from));
	}

	/** The wizard step (an inflated ViewStub) holding the view with this id. */
	private static View step(Activity a, int id) {
		View v = a.findViewById(id);
		// Climbs until the view's great-grandparent is the content frame. The view returned
		// therefore sits three levels below android.R.id.content, which is where each inflated
		// step's root sits in these layouts.
		while (((View) v.getParent().getParent().getParent()).getId() != android.R.id.content)
			v = (View) v.getParent();
		return v;
	}

	private static void fill(View form, String id) {
		int[] ids = { R.id.register_user, R.id.register_identity, R.id.register_birth, R.id.register_addr,
				R.id.register_postcode, R.id.register_phone };
		// The values match the ids in order, and only the identity number varies between tests. A
		// 17-digit number is refused with a length toast, while 18 digits are accepted.
		String[] values = { "测试", id, "19990101", "长春市前进大街", "130012", "13800000000" };
		for (int i = 0; i < ids.length; i++)
			((EditText) form.findViewById(ids[i])).setText(values[i]);
	}

	/** Waits until the AsyncTasks started so far have run their background work. */
	private static void drain() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one at a time in submission order. When this countDown runs,
		// every task queued on it earlier has finished its background work, though their
		// onPostExecute steps still need the looper.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	/** Summary → number search → the one number holding key → back on the summary. */
	private static void pick(Activity a, String key) {
		// Opens the number selector from the summary. The key must match exactly one number, which
		// is selected and must then appear in the first slot of the summary.
		Run.click(step(a, R.id.tj_num1), R.id.jdt_num_selector);
		View search = step(a, R.id.jdt_nums_list);
		((EditText) search.findViewById(R.id.jdt_search_input)).setText(key);
		Run.click(search, R.id.jdt_search_btn);
		GridView grid = search.findViewById(R.id.jdt_nums_list);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Run.click(search, R.id.jdt_select_btn);
		assertTrue(step(a, R.id.tj_num1).isShown());
		assertEquals(grid.getAdapter().getItem(0), Run.text(step(a, R.id.tj_num1), R.id.tj_num1));
	}

	@Test
	public void hubOpensCarrierAndWebPagesAndBackCloses() {
		IVisonActivity home = Run.start(IVisonActivity.class);
		View root = home.getWindow().getDecorView();
		// Each click's intent is consumed by Run.started, so every check sees only the start
		// caused by its own click.
		Run.click(root, R.id.btn_yw_dx);
		assertEquals(TelecommActivity.class.getName(), Run.startedClass(home));
		Run.click(root, R.id.btn_yw_lt_gouji);
		Intent web = Run.started(home);
		// The web buttons pass the page title and address as the KEY_TITLE and KEY_URL extras.
		assertEquals("联通购机", web.getStringExtra("KEY_TITLE"));
		assertEquals("https://portal.example/2014/yxgj.php", web.getStringExtra("KEY_URL"));
		Run.click(root, R.id.btn_yw_lt_xuanhao);
		assertEquals("https://portal.example/2014/yxxh.php", Run.started(home).getStringExtra("KEY_URL"));
		// The title bar's left button closes the hub.
		Run.click(root, R.id.slidingmenu_menu_copy);
		assertTrue(home.isFinishing());
	}

	@Test
	public void telecomLoadsTheCatalogueAndOpensBothWizards() {
		TelecommActivity hub = hub();
		DataHelper dh = DataHelper.instance();
		// List equality: the loaded numbers must match the server's unsold list in order as well
		// as in content.
		assertEquals(unsold(), dh.getTelNums());
		assertEquals(3, dh.getSuits().size());
		for (String tc : new String[] { "49", "69", "89", "129", "159", "189" })
			assertNotNull(dh.getTCByID(tc));
		open(hub, R.id.btn_gouji, GoujiActivity.class);
		open(hub, R.id.btn_num, XuanhaoActivity.class);
	}

	@Test
	public void goujiRegistersChoosesAndOrdersAPhone() throws Exception {
		GoujiActivity a = open(hub(), R.id.btn_gouji, GoujiActivity.class);
		View form = step(a, R.id.register_user), title = a.findViewById(R.id.jdt_title_bar_title);
		// An empty form is refused with a toast, before any identity number is checked.
		Run.click(form, R.id.jdt_next);
		assertEquals("请填写全部信息", Run.toast());
		fill(form, "22010219990101006");
		Run.click(form, R.id.jdt_next);
		assertEquals("身份证号码应为18位", Run.toast());
		fill(form, "220102199901010066");
		Run.click(form, R.id.jdt_next);
		ListView phones = a.findViewById(R.id.phones_content_inflated);
		// Registration completes asynchronously, and the phone list is shown only after it has
		// finished.
		Run.until(() -> phones.isShown() && phones.getChildCount() > 0);
		String userId = DataHelper.instance().getUserID();
		JDTUser user = DataHelper.instance().getUser();
		// back to the form; "next" goes straight on with the registration it has, registering no more
		a.onBackPressed();
		assertTrue(form.isShown());
		Run.click(form, R.id.jdt_next);
		assertTrue(phones.isShown());
		drain();
		assertEquals(userId, DataHelper.instance().getUserID());
		assertSame(user, DataHelper.instance().getUser());

		// the first phone with its colours; pick 金色
		View card = phones.getChildAt(0);
		assertEquals(3, phones.getAdapter().getCount());
		assertEquals("荣耀7 全网通", Run.text(card, R.id.pc_info));
		ViewGroup colors = card.findViewById(R.id.jdt_phone_color_r);
		// The colour labels sit at child positions 0, 2 and 4 of the row; "金色" (gold) is the one
		// at index 2.
		assertEquals("白色 金色 灰色", ((TextView) colors.getChildAt(0)).getText() + " "
				+ ((TextView) colors.getChildAt(2)).getText() + " " + ((TextView) colors.getChildAt(4)).getText());
		colors.getChildAt(2).performClick();
		Run.click(card, R.id.pc_next);
		View sum = step(a, R.id.tj_num1);
		// At this point the summary shows the chosen phone's price, suggests the first two unsold
		// numbers, and keeps ordering disabled until a plan has been chosen.
		assertEquals("￥1999", Run.text(sum, R.id.jdt_total_price));
		List<String> free = unsold();
		assertEquals(free.get(0) + free.get(1), Run.text(sum, R.id.tj_num1) + Run.text(sum, R.id.tj_num2));
		assertFalse(sum.findViewById(R.id.jdt_next).isEnabled());
		// Back from the summary returns to the phone list, and choosing the first phone again
		// returns to the summary.
		a.onBackPressed();
		assertTrue(phones.isShown());
		Run.click(phones.getChildAt(0), R.id.pc_next);

		// plans: six tiles, each with its details; back keeps the summary as it was
		Run.click(sum, R.id.jdt_btn_tc);
		View tc = step(a, R.id.tc_49);
		// Tiles are clicked in this order, each showing its call minutes. The last tile clicked is
		// the 129 plan, which the later select keeps without another tile click.
		int[] tiles = { R.id.tc_49, R.id.tc_69, R.id.tc_89, R.id.tc_159, R.id.tc_189, R.id.tc_129 };
		String[] calls = { "100", "200", "300", "800", "1000", "500" };
		for (int i = 0; i < tiles.length; i++) {
			Run.click(tc, tiles[i]);
			assertEquals(calls[i], Run.text(tc, R.id.jdt_tc_intro_phone));
		}
		a.onBackPressed();
		assertTrue(sum.isShown() && !tc.isShown());
		Run.click(sum, R.id.jdt_btn_tc);
		Run.click(tc, R.id.jdt_select_btn);
		assertEquals("129元套餐 500分钟 3072M", Run.text(sum, R.id.jdt_tc_name) + " "
				+ Run.text(sum, R.id.jdt_tc_phone) + " " + Run.text(sum, R.id.jdt_tc_3g));

		// a number someone else takes meanwhile is refused
		pick(a, "0018");
		String other = edu("student/add?data=" + URLEncoder.encode(
				"{\"name\":\"乙\",\"identification\":\"220102199901010018\"}", "UTF-8"));
		assertEquals("TRUE", edu("student/selectedNumber?studentId=" + other + "&telNo=18604310018"));
		Run.click(sum, R.id.jdt_next);
		Run.until(() -> "该号码已被选走，请另选一个".equals(Run.toast()));
		assertTrue(sum.findViewById(R.id.jdt_next).isShown());

		// a free one is ordered and the server holds the order
		pick(a, "0088");
		Run.click(sum, R.id.jdt_next);
		TextView state = sum.findViewById(R.id.jdt_pay_state);
		Run.until(() -> state.isShown());
		assertEquals("已预约，待缴费", state.getText().toString());
		assertEquals("TRUE", edu("tel/checkSold?telNo=18604310088"));
		String held = edu("student/getState?studentId=" + userId);
		assertTrue(held, held.startsWith("荣耀7 全网通(金色)，129元套餐，号码18604310088 "));
		// Back from the finished summary closes the wizard.
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// reopening from the hub shows the server's state
		DataHelper.instance().onDestroy();
		GoujiActivity again = open(hub(), R.id.btn_gouji, GoujiActivity.class);
		View done = step(again, R.id.tj_num1);
		Run.until(() -> done.findViewById(R.id.jdt_pay_state).isShown());
		assertEquals(held, Run.text(done, R.id.jdt_pay_state));
		assertEquals("18604310088 荣耀7 全网通", Run.text(done, R.id.tj_num1) + " " + Run.text(done, R.id.pc_info));
		assertFalse(done.findViewById(R.id.jdt_next).isShown());
		assertEquals("购机选号", ((TextView) title).getText().toString());
	}

	@Test
	public void phoneListShowsACatalogueThatArrivesAfterTheWizardOpened() {
		// The wizard starts before the hub has loaded the catalogue, so the phone list must pick
		// up a catalogue that arrives later.
		GoujiActivity a = Run.start(GoujiActivity.class);
		hub();
		View form = step(a, R.id.register_user);
		fill(form, "220102199901010055");
		Run.click(form, R.id.jdt_next);
		ListView phones = a.findViewById(R.id.phones_content_inflated);
		Run.until(() -> phones.isShown());
		assertEquals(3, phones.getAdapter().getCount());
	}

	@Test
	public void xuanhaoRegistersAndOrdersANumber() throws Exception {
		// This wizard has no phone step: registration leads straight to the number summary.
		XuanhaoActivity a = open(hub(), R.id.btn_num, XuanhaoActivity.class);
		View form = step(a, R.id.register_user);
		fill(form, "220102199901010077");
		Run.click(form, R.id.jdt_next);
		View sum = step(a, R.id.tj_num1);
		Run.until(() -> sum.isShown());
		List<String> free = unsold();
		assertEquals(free.get(0) + free.get(1), Run.text(sum, R.id.tj_num1) + Run.text(sum, R.id.tj_num2));
		// Back from the number selector returns to the summary, and back again returns to the
		// form. Pressing next from the form must not register again.
		Run.click(sum, R.id.jdt_num_selector);
		a.onBackPressed();
		assertTrue(sum.isShown());
		a.onBackPressed();
		assertTrue(form.isShown());
		JDTUser user = DataHelper.instance().getUser();
		Run.click(form, R.id.jdt_next);
		drain();
		assertSame(user, DataHelper.instance().getUser());
		pick(a, "0066");
		Run.click(sum, R.id.jdt_next);
		Run.until(() -> sum.findViewById(R.id.jdt_num_info).isShown());
		assertEquals("办理状态： 已选号，待领卡", Run.text(sum, R.id.jdt_num_info));
		assertFalse(unsold().contains("18604310066"));

		// A new screen built while DataHelper still holds the user reads the order state from the
		// server, which by now has moved on to a new status text.
		XuanhaoActivity again = Run.start(XuanhaoActivity.class);
		View done = step(again, R.id.tj_num1);
		Run.until(() -> done.findViewById(R.id.jdt_num_info).isShown());
		assertEquals("办理状态： 号码18604310066 已预约，待付款", Run.text(done, R.id.jdt_num_info));
	}

	@Test
	public void webPageLoadsWithTitleAndBackWalksHistory() {
		Intent intent = new Intent(Run.app(), JDTWebActivity.class).putExtra("KEY_TITLE", "联通选号")
				.putExtra("KEY_URL", "https://portal.example/2014/yxxh.php");
		JDTWebActivity a = Run.start(JDTWebActivity.class, intent);
		JDTWebView web = a.findViewById(R.id.webview);
		assertEquals("联通选号", Run.text(a.getWindow().getDecorView(), R.id.jdt_title_bar_title));
		assertEquals("https://portal.example/2014/yxxh.php", shadowOf(web).getLastLoadedUrl());
		// a link opens a second page (Robolectric's WebView keeps only the history it is given)
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/2014/more.php");
		assertEquals("https://portal.example/2014/more.php", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// With history to go back to, the title-bar button walks back a page instead of closing.
		// With one page left, the back key finishes the screen.
		Run.click(a.getWindow().getDecorView(), R.id.jdt_title_btn_left);
		assertEquals("https://portal.example/2014/yxxh.php", web.getUrl());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// other keys reach the screen's views: enter on the focused back button closes the page too
		JDTWebActivity b = Run.start(JDTWebActivity.class, intent);
		assertTrue(b.findViewById(R.id.jdt_title_btn_left).requestFocus());
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(b.isFinishing());
	}
}
