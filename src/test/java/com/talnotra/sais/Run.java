/*
 * Shared helpers for the Robolectric tests. They reach the application, log in seeded accounts
 * through API, start Activities, act on views and pump the main looper so that asynchronous
 * results land. A test logs in before starting any screen that needs a session. It waits with
 * until or settle, acts with click, and reads what happened with started, toast and text. Every
 * wait runs the main looper, because the screens post their background results to it.
 */
package com.talnotra.sais;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Drives the app's screens under Robolectric against the running replacement server. */
public class Run {
	/**
	 * Login cards of the seeded accounts. login picks a separate password for STAFF and
	 * NEW_STUDENT, and every other card gets the shared one.
	 */
	public static final String STUDENT = "20150101", STAFF = "T0001", PUBLISHER = "20150103",
			NEW_STUDENT = "220102199701010021";

	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs in as the app does, with the seed's password of that login. */
	public static User login(String card) {
		String pwd = card.equals(STAFF) ? "teach01" : card.equals(NEW_STUDENT) ? "2015000101" : "123456";
		return API.Login(app(), card, pwd);
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void until(Callable<Boolean> condition) {
		// The wait gives up after 20 seconds. Each pass idles the main looper so posted results
		// run, then sleeps 20 ms so background threads get time to post them.
		long end = System.currentTimeMillis() + 20000;
		try {
			// fail throws AssertionError, which is an Error rather than an Exception. The timeout
			// therefore passes the catch unchanged, and only exceptions thrown by the condition
			// itself get wrapped.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// One last idle after the condition holds, so work queued along with the awaited
			// result also runs before the caller asserts.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for the given time, for work that shows nothing to wait on. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Built on until with a clock condition, so the looper keeps being pumped for the whole
		// period instead of the thread just sleeping.
		until(() -> System.currentTimeMillis() > end);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() drives the Activity through create, start, postCreate, resume and visible, so
		// its views exist and any loading it starts has begun.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** The next Activity the screen started (fails when none). */
	public static Intent started(Activity activity) {
		// getNextStartedActivity consumes the recorded intent. Successive calls return successive
		// starts, and a call after the last one fails.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null)
			fail("no Activity started");
		return intent;
	}

	public static String startedClass(Activity activity) {
		return started(activity).getComponent().getClassName();
	}

	public static String toast() {
		// Null until some toast has been shown, which is why callers polling for a toast check for
		// null first.
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void click(View root, int id) {
		// Idles after the click so that handlers the click posted have run before the caller
		// inspects the screen.
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the screen into target/<name>.png (needs GraphicsMode NATIVE). */
	public static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out: a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must already exist. The quality argument has no effect on PNG,
		// which is lossless.
		FileOutputStream out = new FileOutputStream(new File("target", name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
