/*
 * Checks what each tile on the 应用 tab does for a visitor, a student, a staff member and a new
 * student. setUp clears the session, starts MainActivity and switches to the tab. tap clicks the
 * grid item labelled with the given text and returns the next started Activity, so each assertion
 * sees only what that tap launched.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.talnotra.utils.UNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The 应用 tab's tiles, by who is logged in. */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {
	private MainActivity main;

	@Before
	public void setUp() {
		// Clearing the shared session makes every test start logged out, whatever an earlier test
		// left behind.
		UNet.setSessid(null);
		main = Run.start(MainActivity.class);
		Run.click(main.getWindow().getDecorView(), R.id.id_foutil_ly);
	}

	/** Taps the tile with that label: the Activity it starts, or null (then Run.toast() tells why). */
	private Intent tap(String label) {
		GridView grid = main.findViewById(R.id.myapp_function_grid);
		// Resetting toasts here lets Run.toast() report only this tap's message.
		ShadowToast.reset();
		// Each grid item is a Map keyed by its label, and every item holding the label is clicked.
		for (int i = 0; i < grid.getCount(); i++)
			if (((Map<?, ?>) grid.getItemAtPosition(i)).containsKey(label))
				grid.performItemClick(null, i, i);
		// getNextStartedActivity consumes the intent, so a tap that starts nothing yields null
		// rather than an earlier launch.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void reportAndStatisticsNeedALoginAndPermission() {
		// While logged out, both tiles lead to Login before any permission check.
		assertEquals(Login.class.getName(), started(tap("新生报到")));
		assertEquals(Login.class.getName(), started(tap("报到统计")));
		Run.login(Run.STUDENT);
		for (String label : new String[] { "新生报到", "报到统计" }) {
			assertNull(tap(label));
			assertEquals("你没有权限", Run.toast());
		}
		Run.login(Run.STAFF);
		assertEquals(MipcaActivityCapture.class.getName(), started(tap("新生报到")));
		Intent web = tap("报到统计");
		assertEquals(WebChannel.class.getName(), started(web));
		assertEquals("报到统计", web.getStringExtra("title"));
		assertEquals("https://portal.campus.example/2015/bdtj.php", web.getStringExtra("url"));
	}

	@Test
	public void myCodeIsForNewStudentsOnly() {
		Run.login(Run.STUDENT);
		assertNull(tap("我的二维码"));
		assertEquals("你不是新生", Run.toast());
		Run.login(Run.NEW_STUDENT);
		assertEquals(MyTwodimensionalcode.class.getName(), started(tap("我的二维码")));
	}

	@Test
	public void phoneSalesOpensAndTheRestAreInTesting() {
		assertEquals(IVisonActivity.class.getName(), started(tap("购机选号")));
		for (String label : new String[] { "课堂点名", "教学日历", "找老乡", "图书馆" }) {
			assertNull(tap(label));
			assertEquals("内测中，敬请期待！", Run.toast());
		}
	}
}
