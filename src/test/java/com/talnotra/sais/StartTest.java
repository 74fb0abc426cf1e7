/*
 * Finds the launcher Activity from the package manager's launch intent instead of naming a class,
 * then starts it. It waits until the feed list has more than three rows, saves a screenshot, and
 * checks the title text and the five tab views. The NATIVE graphics mode gives Run.screenshot real
 * pixels to draw.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the manifest's launcher Activity, settled, with a screenshot in target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsTheTabsAndTheFeed() throws Exception {
		// Null if the manifest declares no launcher Activity, in which case the next statement
		// fails with a NullPointerException.
		Intent launch = Run.app().getPackageManager().getLaunchIntentForPackage(Run.app().getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		ListView feed = main.findViewById(R.id.main_list_publicsubscribe);
		// The adapter is checked for null before its count, since the feed may not have an adapter
		// until its data arrives.
		Run.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 3);
		Run.screenshot(main, "start");
		assertEquals("吉大通", Run.text(main.getWindow().getDecorView(), R.id.main_textView));
		// isShown requires the view and all of its ancestors to be visible, so each tab has to be
		// really on screen.
		for (int id : new int[] { R.id.id_lifo, R.id.id_buddism_util, R.id.id_sc, R.id.id_foquan, R.id.id_shop })
			assertTrue(main.findViewById(id).isShown());
	}
}
