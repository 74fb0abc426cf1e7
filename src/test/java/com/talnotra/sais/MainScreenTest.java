/*
 * Checks MainActivity's bottom tabs, header buttons, double back, the 红云 tab once a user is logged
 * in, state restoration and the update check at start. TABS, TITLES and FRAGMENTS are parallel
 * arrays indexed by tab. Index n gives a tab's view id, the title it must set, and the fragment
 * class that must be the only one not hidden. Each test starts its own MainActivity, through a
 * controller where it must drive the life cycle.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.sais.frament.MessageFrament;
import com.talnotra.sais.frament.MyAppFrament;
import com.talnotra.sais.frament.NewUserFrament;
import com.talnotra.sais.frament.RecommendFrament;
import com.talnotra.sais.frament.RedCloudFrament;
import com.talnotra.utils.UNet;
import com.talnotra.utils.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: tabs, avatar, menu, back, the 红云 tab after login and the update check at start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Parallel to TITLES and FRAGMENTS; index 4 is the 红云 tab.
	 */
	private static final int[] TABS = { R.id.id_tab_lifo_ly, R.id.id_foutil_ly, R.id.id_tab_foquan_sc,
			R.id.id_tab_foquan_ly, R.id.id_tab_shop_ly };
	private static final String[] TITLES = { "吉大通", "应用", "新生", "推荐", "红云" };
	private static final Class<?>[] FRAGMENTS = { MessageFrament.class, MyAppFrament.class, NewUserFrament.class,
			RecommendFrament.class, RedCloudFrament.class };

	/**
	 * Returns the first added fragment of the tab's class, or null; assertShown then fails on the
	 * null.
	 */
	private static Fragment fragment(MainActivity main, int tab) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (FRAGMENTS[tab].isInstance(f))
				return f;
		return null;
	}

	/** Tab n shows its title and only its own fragment. */
	private static void assertShown(MainActivity main, int tab) {
		assertEquals(TITLES[tab], Run.text(main.getWindow().getDecorView(), R.id.main_textView));
		// Every tab's fragment must exist, and only the selected one may be visible.
		for (int i = 0; i < TABS.length; i++)
			assertEquals(i == tab, !fragment(main, i).isHidden());
	}

	@Test
	public void tabsAvatarMenuAndDoubleBack() {
		UNet.setSessid(null);
		MainActivity main = Run.start(MainActivity.class);
		View root = main.getWindow().getDecorView();
		// Runs from tab 3 down to 0, so every click switches the shown fragment, ending back on
		// tab 0.
		for (int tab = 3; tab >= 0; tab--) {
			Run.click(root, TABS[tab]);
			assertShown(main, tab);
		}
		Run.click(root, R.id.id_tab_shop_ly);// nobody logged in
		assertEquals(Login.class.getName(), Run.startedClass(main));
		// Tab 0 stays shown because Login opened instead of switching tabs.
		assertShown(main, 0);
		Run.click(root, R.id.main_imageview_copy);
		assertEquals(MyZone.class.getName(), Run.startedClass(main));
		Run.click(root, R.id.slidingmenu_menu_copy);
		assertEquals(ChannelActivity.class.getName(), Run.startedClass(main));

		// onKeyDown is called directly. The first back only shows the toast, and the second one
		// finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次按返回退出应用程序。", Run.toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	/** Back from Login with a user: the avatar shows the user's image, and tab 5 shows 红云 and reloads each time. */
	@Test
	public void afterLoginAvatarAndRedCloud() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View root = main.getWindow().getDecorView();
		Run.login(Run.STUDENT);
		// The login happens while the screen is running; the restart cycle is the return path that
		// picks up the new user.
		controller.pause().stop().restart().start().resume();
		ImageView avatar = main.findViewById(R.id.main_imageview_copy);
		// The avatar counts as loaded once its drawable is the rounded one that
		// RoundedBitmapDisplayer produces.
		Run.until(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		ListView today = fragment(main, 4).getView().findViewById(R.id.redcloud_list);
		ListAdapter[] shown = new ListAdapter[1];
		// Leaves for tab 1 and returns to tab 5 twice. Each return must set a new adapter object
		// on the 红云 list, which shows a reload. On the first pass shown[0] is null, so any adapter
		// passes.
		for (int i = 0; i < 2; i++) {
			Run.click(root, R.id.id_tab_lifo_ly);
			Run.click(root, R.id.id_tab_shop_ly);
			assertShown(main, 4);
			Run.until(() -> today.getAdapter() != null && today.getAdapter() != shown[0]);
			shown[0] = today.getAdapter();
		}
	}

	/** Recreated from saved state (a rotation, or after the process was killed): one fragment per tab as before. */
	@Test
	public void recreatedScreenShowsOneFragmentPerTab() {
		// recreate rebuilds the activity from its saved state, restored fragments included. The
		// fragment found by class must then be the one shown for the clicked tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		Run.click(main.getWindow().getDecorView(), TABS[1]);
		assertShown(main, 1);
	}

	/** The check at start offers the server's newer version in a dialog; when none is newer it says nothing. */
	@Test
	public void updateCheckOffersOnlyANewerVersion() {
		// With the installed version set to 99, the check at start must show neither a dialog nor
		// a toast.
		shadowOf(Run.app().getPackageManager()).getInternalMutablePackageInfo(Run.app().getPackageName()).versionCode = 99;
		MainActivity main = Run.start(MainActivity.class);
		// Gives the start-up check time to finish before asserting that nothing appeared.
		Run.settle(500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(Run.toast());

		// Version 1 is lower, so a check called directly must now offer the 软件版本更新 dialog.
		shadowOf(Run.app().getPackageManager()).getInternalMutablePackageInfo(Run.app().getPackageName()).versionCode = 1;
		UpdateManager.getUpdateManager().checkAppUpdate(main, false);
		Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
