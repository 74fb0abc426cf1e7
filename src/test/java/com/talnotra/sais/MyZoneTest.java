/*
 * Walks MyZone and the screens its function grid opens, each reached the way the app reaches it:
 * MainActivity's avatar starts MyZone, and grid cells are clicked by their label while the started
 * Intent is caught. Login, logout and the avatar upload go through the server. back() then replays
 * MyZone's return to the foreground so it redraws from the new state. Dialogs are found by their
 * title among the shown dialogs. Pictures are compared by one colour read from a drawn bitmap, so
 * an avatar or a published image is checked from the crop through to the file the server serves.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.Urls;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.UNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** MyZone and what it opens: personal information, publishing, settings (issue 10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyZoneTest {
	/**
	 * A single opaque fill for every picture the tests hand in, so a pixel read from any later
	 * copy shows whether that copy came from this test.
	 */
	private static final int COLOUR = Color.rgb(18, 52, 86);

	/** From the app's start: MainActivity's title-right avatar opens MyZone. */
	private static ActivityController<MyZone> myZone() {
		// Starts from MainActivity so MyZone receives the Intent the app itself builds. The
		// controller is returned so that tests can replay pause, stop and restart through back().
		Activity main = Run.start(MainActivity.class);
		Run.click(main.getWindow().getDecorView(), R.id.main_imageview_copy);
		return Robolectric.buildActivity(MyZone.class, Run.started(main)).setup().windowFocusChanged(true);
	}

	@SuppressWarnings("unchecked")
	private static List<String> labels(MyZone mz) {
		// Each adapter item is a map keyed by its cell's label, so the list keeps grid order and
		// indexOf gives a cell's position.
		GridView grid = mz.findViewById(R.id.myzone_function_grid);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			labels.addAll(((Map<String, ?>) grid.getAdapter().getItem(i)).keySet());
		return labels;
	}

	/** Clicks a grid entry and waits for the Activity it starts. */
	private static Intent open(MyZone mz, String label) {
		GridView grid = mz.findViewById(R.id.myzone_function_grid);
		// The cell is clicked at the position of its label; a label that is not in the grid gives
		// -1.
		grid.performItemClick(null, labels(mz).indexOf(label), 0);
		// A one-element array lets the lambda store the Intent it found, because a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		Run.until(() -> (next[0] = shadowOf(mz).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void logIn(Intent intent, String card) {
		// Enters the given card number and the fixed password. The screen finishing is the sign of
		// a successful login.
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		((EditText) login.findViewById(R.id.activity_login_edit_name)).setText(card);
		((EditText) login.findViewById(R.id.activity_login_edit_pwd)).setText("123456");
		Run.click(login.getWindow().getDecorView(), R.id.activity_login_but_sub);
		Run.until(login::isFinishing);
	}

	private static void back(ActivityController<MyZone> mz) {
		// Replays MyZone's return from a screen it started: pause, stop, restart, resume, and
		// focus regained, so its restart and resume code reloads the user.
		mz.pause().stop().restart().resume().windowFocusChanged(true);
	}

	private static AlertDialog dialog(String title) {
		// Polls the shown dialogs for a showing AlertDialog with exactly this title; if several
		// match, the last one listed is kept.
		AlertDialog[] found = new AlertDialog[1];
		Run.until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	private static void press(String title, int button) {
		dialog(title).getButton(button).performClick();
		// Idles the main looper so the button's handler, and whatever it posts, has run before the
		// caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The avatar: 相册, a picture picked, then the crop's 300x300 bitmap. */
	private static void pickAndCrop(Activity p) {
		// The dialog's negative button is the album choice. The picked URI is only passed on, and
		// the crop's result carries the 300x300 COLOUR bitmap in its data extra.
		Run.click(p.getWindow().getDecorView(), R.id.personal_pic_imageView);
		press("上传头像", DialogInterface.BUTTON_NEGATIVE);
		Intent pick = Run.started(p);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = Run.started(p);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square()));
	}

	private static int centre(ImageView view) {
		// Draws the drawable into a 64x64 bitmap and reads the middle pixel, so scaled or rounded
		// avatars still report their fill. A missing drawable gives 0, which never equals COLOUR
		// because Color.rgb is fully opaque.
		Drawable d = view.getDrawable();
		if (d == null)
			return 0;
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 64, 64);
		d.draw(new Canvas(b));
		return b.getPixel(32, 32);
	}

	private static Bitmap square() {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(COLOUR);
		return b;
	}

	private static int served(String url) throws Exception {
		// Downloads the image and reads pixel (5,5), which lies inside any picture at least 6
		// pixels on each side.
		return BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(5, 5);
	}

	/** Does the server know a user from UNet's session? (the phone book answers only then) */
	private static boolean session() throws Exception {
		// Any response other than the exact text "[]" counts as a known session.
		return !UNet.httpPost(Run.app(), Urls.CORRESPONDINGLIST, null).equals("[]");
	}

	@Test
	public void entriesWithNobodyLoggedIn() {
		// With nobody logged in the grid has no publishing entry and the three personal entries
		// lead to Login. Only settings opens directly, and the apps entry only shows a toast.
		MyZone mz = myZone().get();
		View root = mz.getWindow().getDecorView();
		assertEquals("未登录", Run.text(root, R.id.myzone_user_name));
		assertEquals(List.of("我的信息", "我的频道", "我的收藏", "我的应用", "系统设置"), labels(mz));
		for (String label : new String[] { "我的信息", "我的频道", "我的收藏" })
			assertEquals(Login.class.getName(), open(mz, label).getComponent().getClassName());
		assertEquals(SystemSetActivity.class.getName(), open(mz, "系统设置").getComponent().getClassName());
		((GridView) mz.findViewById(R.id.myzone_function_grid)).performItemClick(null, labels(mz).indexOf("我的应用"), 0);
		assertEquals("内测中，敬请期待！", Run.toast());
		Run.click(root, R.id.myzone_user_img);
		assertEquals(Login.class.getName(), Run.startedClass(mz));
	}

	@Test
	public void myZoneRedrawsAfterLoginAndOpensItsEntries() {
		ActivityController<MyZone> c = myZone();
		MyZone mz = c.get();
		View root = mz.getWindow().getDecorView();
		Run.click(root, R.id.myzone_user_img);
		// The login starts from MyZone's own avatar, so the user's name and department, and the
		// extra 信息发布 cell, appear only after back() redraws the screen.
		logIn(Run.started(mz), Run.PUBLISHER);
		back(c);
		assertEquals("王芳", Run.text(root, R.id.myzone_user_name));
		assertEquals("文学院", Run.text(root, R.id.myzone_user_info));
		Intent release = open(mz, "信息发布");
		assertEquals(InformationReleaseActivity.class.getName(), release.getComponent().getClassName());
		// Publishing from this cell passes type 0; the default of -1 makes a missing extra fail.
		assertEquals(0, release.getIntExtra("type", -1));
		Intent info = open(mz, "我的信息");
		assertEquals("王芳", ((User) info.getSerializableExtra("user")).getName());
		assertEquals("个人信息", info.getStringExtra("title"));
		assertEquals(ChannelActivity.class.getName(), open(mz, "我的频道").getComponent().getClassName());
		Intent saved = open(mz, "我的收藏");
		assertEquals(ChannelContentList.class.getName(), saved.getComponent().getClassName());
		// The collection list opens as subscribe id -2 with its messages in the Intent. Their ids
		// must match, in order, the first page of 10 collected messages that the server returns.
		assertEquals(-2, saved.getIntExtra("subscribe_id", 0));
		List<Integer> ids = new ArrayList<Integer>(), held = new ArrayList<Integer>();
		for (Object m : (List<?>) saved.getSerializableExtra("messages"))
			ids.add(((Message) m).getSubscribe_info_id());
		for (Message m : API.getLikeMessageList(Run.app(), 1, 10))
			held.add(m.getSubscribe_info_id());
		assertEquals(held, ids);
	}

	/** Logged out in settings, then back: the header and the grid are those of nobody logged in. */
	@Test
	public void logoutElsewhereClearsHeaderAndPublishEntry() {
		Run.login(Run.PUBLISHER);
		ActivityController<MyZone> c = myZone();
		ImageView avatar = c.get().findViewById(R.id.myzone_user_img);
		// The test waits for the rounded avatar to load before logging out, so its absence later
		// shows that logout cleared it.
		Run.until(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		SystemSetActivity set = Run.start(SystemSetActivity.class, open(c.get(), "系统设置"));
		Run.click(set.getWindow().getDecorView(), R.id.system_set_logout);
		// Finishing settings and then calling back() replays the return to MyZone after a logout
		// done elsewhere.
		set.finish();
		back(c);
		// The info line is empty rather than a placeholder, and the grid drops the publish cell
		// again.
		assertEquals("", Run.text(c.get().getWindow().getDecorView(), R.id.myzone_user_info));
		assertFalse(avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		assertEquals(List.of("我的信息", "我的频道", "我的收藏", "我的应用", "系统设置"), labels(c.get()));
	}

	@Test
	public void personalInformationDialsTextsAndUploadsTheCroppedAvatar() throws Exception {
		// The cropped picture must reach the server and both avatar views: the served file, this
		// page's avatar and MyZone's avatar after returning all have to show COLOUR.
		User user = Run.login("20150106");
		ActivityController<MyZone> c = myZone();
		PersonalInformationActivity p = Run.start(PersonalInformationActivity.class, open(c.get(), "我的信息"));
		View root = p.getWindow().getDecorView();
		assertEquals("刘洋", Run.text(root, R.id.personal_name_textView));
		assertEquals(user.getPhoneNum(), Run.text(root, R.id.personal_call_number_editView));
		Run.click(root, R.id.personal_phone_imageView);
		// Dialing puts the shown phone number into a tel: URI; the text button starts an Intent
		// typed as the SMS directory.
		assertEquals("tel:" + user.getPhoneNum(), Run.started(p).getData().toString());
		Run.click(root, R.id.personal_message_imageView);
		assertEquals("vnd.android-dir/mms-sms", Run.started(p).getType());

		pickAndCrop(p);
		Run.until(() -> "保存成功".equals(Run.toast()));
		// The file the server serves for this user's avatar must carry the crop's colour.
		assertEquals(COLOUR, served("http://campus.example/upload/3q/0/1006.jpg"));
		ImageView avatar = p.findViewById(R.id.personal_pic_imageView);
		Run.until(() -> centre(avatar) == COLOUR);
		p.finish();
		back(c);
		ImageView zone = c.get().findViewById(R.id.myzone_user_img);
		Run.until(() -> centre(zone) == COLOUR);
	}

	@Test
	public void failedUploadIsToldAndClosesTheProgress() throws Exception {
		Run.login("20150106");
		PersonalInformationActivity p = Run.start(PersonalInformationActivity.class, open(myZone().get(), "我的信息"));
		// the cropped picture cannot be written: a file stands where its folder should be
		assertTrue(new File(Environment.getExternalStorageDirectory(), "myImage").createNewFile());
		pickAndCrop(p);
		// A failed save must show its toast and also dismiss the progress dialog: no
		// ProgressDialog may still be showing.
		Run.until(() -> "保存失败".equals(Run.toast()));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void aCancelledCameraOrCropKeepsTheAvatar() throws Exception {
		Run.login(Run.STUDENT);
		PersonalInformationActivity p = Run.start(PersonalInformationActivity.class, open(myZone().get(), "我的信息"));
		// the media store that a device's camera start asks to scan the photo's file
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] c, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		// The authority "media" is the one the camera flow's scan request is resolved against, so
		// the request finds this provider.
		info.authority = "media";
		media.attachInfo(Run.app(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
		// The photo is written to DCIM/temp.jpg beforehand, so an OK camera result has a file at
		// that path.
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		square().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Run.click(p.getWindow().getDecorView(), R.id.personal_pic_imageView);
		// The positive button is the camera choice.
		press("上传头像", DialogInterface.BUTTON_POSITIVE);
		Intent camera = Run.started(p);
		// A cancelled camera starts nothing. An OK camera then starts the crop, and a cancelled
		// crop still ends in 保存成功.
		shadowOf(p).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(p).getNextStartedActivity()); // no crop of a photo not taken
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(p).receiveResult(Run.started(p), Activity.RESULT_CANCELED, null); // the crop is cancelled
		Run.until(() -> "保存成功".equals(Run.toast()));
		// The student's served avatar must not have become COLOUR.
		assertNotEquals(COLOUR, served("http://campus.example/upload/3q/0/1001.jpg"));
	}

	@Test
	public void releasePublishesIntoTheChosenChannel() throws Exception {
		Run.login(Run.PUBLISHER);
		InformationReleaseActivity r = Run.start(InformationReleaseActivity.class, open(myZone().get(), "信息发布"));
		View root = r.getWindow().getDecorView();
		((Spinner) r.findViewById(R.id.release_channel_spinner)).setSelection(2);
		// Spinner position 2 is the user's third channel. Its message count is read first, so
		// exactly one more message can be asserted afterwards.
		int channel = Run.app().getLoginUser().getChannels().get(2).getChannel_id();
		int before = API.getSubscribeMessage(Run.app(), channel, 1, 100).size();
		Run.click(root, R.id.release_send_button);
		// An empty title is refused on the device, before any request is sent.
		assertEquals("标题不能为空", Run.toast());

		String title = "i10 发布测试 " + System.currentTimeMillis();
		((EditText) r.findViewById(R.id.release_title_edit)).setText(title);
		((EditText) r.findViewById(R.id.release_content_edit)).setText("正文");
		File png = new File(Environment.getExternalStorageDirectory(), "release.png");
		FileOutputStream out = new FileOutputStream(png);
		square().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Run.click(root, R.id.release_icon_image);
		// The picked picture is a PNG filled with COLOUR, written to external storage; its file
		// URI comes back as the pick result.
		shadowOf(r).receiveResult(Run.started(r), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		UNet.setSessid(null); // the server no longer knows the session
		Run.click(root, R.id.release_send_button);
		// A failed publish keeps the screen open. Logging in again restores the session, and the
		// same filled-in form is sent a second time.
		Run.until(() -> "发布失败，请稍后再试".equals(Run.toast()));
		assertFalse(r.isFinishing());

		Run.login(Run.PUBLISHER);
		Run.click(root, R.id.release_send_button);
		Run.until(r::isFinishing);
		assertEquals("发布成功", Run.toast());
		List<Message> after = API.getSubscribeMessage(Run.app(), channel, 1, 100);
		// The new message is first in the channel's list, with the given title and the uploaded
		// COLOUR picture.
		assertEquals(before + 1, after.size());
		assertEquals(title, after.get(0).getSubscribe_info_title());
		assertEquals(COLOUR, served(after.get(0).getSubscribe_info_image()));
	}

	@Test
	public void settingsCheckForUpdatesAndLogOut() throws Exception {
		Run.login(Run.STUDENT);
		ActivityController<MyZone> c = myZone();
		MyZone mz = c.get();
		// MyZone's start has already shown an update dialog. It is dismissed so that the next
		// dialog found is the one from the settings check.
		dialog("软件版本更新").dismiss(); // the start's own check: the server's version 3 is newer than 1
		SystemSetActivity set = Run.start(SystemSetActivity.class, open(mz, "系统设置"));
		View root = set.getWindow().getDecorView();
		Run.click(root, R.id.system_set_update);
		assertTrue(dialog("软件版本更新").isShowing());
		// Raising the package's versionCode to 3 makes the same check report the app as up to
		// date.
		shadowOf(Run.app().getPackageManager()).getInternalMutablePackageInfo(Run.app().getPackageName()).versionCode = 3;
		Run.click(root, R.id.system_set_update);
		Run.until(() -> "您当前已经是最新版本".equals(Run.toast()));

		// session() is checked before and after logout, which proves logout ends the server's
		// session and not only the local user.
		assertTrue(session());
		Run.click(root, R.id.system_set_logout);
		assertEquals("已退出登录", Run.toast());
		assertNull(Run.app().getLoginUser());
		assertFalse(session());
		set.finish();
		back(c);
		assertEquals("未登录", Run.text(mz.getWindow().getDecorView(), R.id.myzone_user_name));
		// MainActivity.instance is held before logging in again: a fresh login from MyZone starts
		// a new MainActivity with the user and finishes the one held here.
		Activity main = MainActivity.instance;
		Run.click(mz.getWindow().getDecorView(), R.id.myzone_user_img);
		logIn(Run.started(mz), Run.STUDENT);
		Intent restart = Run.started(mz);
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("张伟", ((User) restart.getSerializableExtra("user")).getName());
		assertTrue(main.isFinishing());
		assertTrue(session());
	}
}
