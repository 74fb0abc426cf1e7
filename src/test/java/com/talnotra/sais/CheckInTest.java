/*
 * Exercises the check-in screens against server data: the QR scanner, a new student's record and
 * report button, the student search, and the list of reported students. show renders a QR code
 * into a camera preview frame. footer replays the scroll states that load the next page, and pull
 * calls the refresh listener directly. rows and row hide the list's two extra items so tests can
 * index students from 0.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talnotra.MyListView.PullToRefreshListView;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.NewStudent;
import com.talnotra.sais.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** New-student check-in: the scanner, a student's record and report, the search and the report record. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

	/** Puts a camera frame showing the QR code of text through the preview callback the screen set. */
	private static void show(Camera camera, String text) throws Exception {
		// The frame is sized from the preview size the screen configured, so the code fills the
		// whole picture.
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// A YUV 4:2:0 frame: width×height luminance bytes followed by half as many chroma bytes,
		// so 640×480 gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma, so only the luminance plane written below carries the code.
		Arrays.fill(frame, (byte) 128);
		// Dark modules get luminance 0 and light ones 255, so the decoder sees a black-on-white
		// code.
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static int rows(ListView list) {
		// The adapter counts two items besides the students, so 7 adapter items mean 5 students; a
		// list without an adapter counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static NewStudent row(ListView list, int i) {
		// Student i sits at position i + 1, after the list's leading item.
		return (NewStudent) list.getItemAtPosition(i + 1);
	}

	/** The footer comes into view: a touch, a fling and the scroll's end all report it. */
	private static void footer(ListView list) {
		// Runs pending main-thread work first, so the list has its rows before the scroll states
		// arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The listener the screen installed is read from the ListView's private field and called
		// directly with a touch, fling, idle sequence.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Calls the refresh listener held in the list's field, which reloads from the first page
	 * without any touch gesture.
	 */
	private static void pull(ListView list) {
		((PullToRefreshListView.OnRefreshListener) ReflectionHelpers.getField(list, "refreshListener")).onRefresh();
	}

	private static NewStudentInfo info(String xh) {
		// Fetches the student with staff rights and hands it to the screen as the "newstudent"
		// extra.
		User staff = Run.login(Run.STAFF);
		NewStudent student = API.getNewStudentById(Run.app(), staff.getId(), xh, staff.getUser_type());
		return Run.start(NewStudentInfo.class, new Intent(Run.app(), NewStudentInfo.class).putExtra("newstudent", student));
	}

	@Test
	public void scannerOpensTheStudentOfANewStudentCodeOnly() throws Exception {
		Run.login(Run.STAFF);
		MipcaActivityCapture scanner = Run.start(MipcaActivityCapture.class);
		// Starts the scanner's preview as if its surface had appeared; idling then lets the screen
		// set up the camera.
		scanner.surfaceCreated(null); // the preview surface comes up
		shadowOf(Looper.getMainLooper()).idle();
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// A code without the new-student form must be rejected with a toast.
		show(camera, "http://campus.example/");
		Run.until(() -> "不是新生二维码".equals(Run.toast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The opened record is checked by its student number, not by the number inside the code.
		show(camera, "jdtNewStudent_1004");
		Run.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent opened = Run.started(scanner);
		assertEquals(NewStudentInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals("2015010101", ((NewStudent) opened.getSerializableExtra("newstudent")).getXh());

		View root = scanner.getWindow().getDecorView();
		// The search and record buttons each start their own screen from the scanner.
		Run.click(root, R.id.capture_search);
		assertEquals(NewStudentSearch.class.getName(), Run.startedClass(scanner));
		Run.click(root, R.id.capture_record);
		assertEquals(ReportStatistics.class.getName(), Run.startedClass(scanner));
	}

	@Test
	public void studentInfoShowsTheRecordAndHidesReportWhenReported() {
		View root = info("2015010101").getWindow().getDecorView();
		// Each expected text is paired by index with the view id at the same place in ids.
		String[] shown = { "赵敏", "女", "220102199701010021", "未报到", "2015000101", "2015010101", "计算机科学与技术学院", "软件工程", "北苑1-101" };
		int[] ids = { R.id.newstudent_name, R.id.newstudents_sex, R.id.newstudents_sfzh, R.id.newstudents_bdzt,
				R.id.tzsbh_text, R.id.xsxh_text, R.id.xsxy_text, R.id.xszy_text, R.id.xsqs_text };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], Run.text(root, ids[i]));
		ImageView photo = root.findViewById(R.id.newstudent_userimg);
		Run.until(() -> photo.getDrawable() != null);
		// An unreported student is offered the report button; for a reported one it is GONE, not
		// just hidden.
		assertTrue(root.findViewById(R.id.newstudent_enterreport).isShown());

		root = info("2015010102").getWindow().getDecorView();
		assertEquals("已报到", Run.text(root, R.id.newstudents_bdzt));
		assertEquals(View.GONE, root.findViewById(R.id.newstudent_enterreport).getVisibility());
	}

	@Test
	public void reportNeedsTheRight() {
		NewStudentInfo screen = info("2015010101");
		// Logging in as a student after the screen opened shows that the right is checked when the
		// button is tapped.
		Run.login(Run.STUDENT);
		Run.click(screen.getWindow().getDecorView(), R.id.newstudent_enterreport);
		assertEquals("你没有该权限", Run.toast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void searchFindsPagesAndReportingThereReloadsIt() {
		// With no user, typing in the box gives the login prompt instead of a search.
		Run.app().setUser(null);
		NewStudentSearch search = Run.start(NewStudentSearch.class);
		View root = search.getWindow().getDecorView();
		AutoCompleteTextView box = search.findViewById(R.id.new_studentssearch);
		ListView list = search.findViewById(R.id.newstudents_list);
		box.setText("孔明");
		assertEquals("请先登录", Run.toast());
		Run.login(Run.STAFF);
		box.setText("");
		// Clearing the box must not start a load.
		assertNotEquals("加载中", Run.text(root, R.id.listview_foot_more));

		box.setText("20150101");
		// The first page of this match holds 5 rows, and the footer reads 加载更多 while more may
		// follow.
		Run.until(() -> rows(list) == 5 && "加载更多".equals(Run.text(root, R.id.listview_foot_more)));
		footer(list);
		// One footer reveal loads the second page, and the footer then reports that everything has
		// loaded.
		Run.until(() -> rows(list) > 5 && "已加载全部".equals(Run.text(root, R.id.listview_foot_more)));
		assertEquals(2, search.page);
		// Refreshing goes back to the first page only.
		pull(list);
		Run.until(() -> rows(list) == 5);
		// A query with no match leaves no rows, and the footer says all has loaded.
		box.setText("没有这个人");
		Run.until(() -> "已加载全部".equals(Run.text(root, R.id.listview_foot_more)));
		assertEquals(0, rows(list));

		box.setText("孔明");
		Run.until(() -> rows(list) == 1);
		assertEquals("0", row(list, 0).getIsReport());
		// Position 1 is the first student; the record opens for a result so the search can reload
		// after a report.
		list.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
		NewStudentInfo info = Run.start(NewStudentInfo.class, opened.intent);
		Run.click(info.getWindow().getDecorView(), R.id.newstudent_enterreport);
		Run.until(() -> info.isFinishing());
		assertEquals("报到成功", Run.toast().trim());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// Handing RESULT_OK back to the search makes it reload, and the row's flag turns to "1".
		shadowOf(search).receiveResult(opened.intent, Activity.RESULT_OK, null);
		Run.until(() -> "1".equals(row(list, 0).getIsReport()));

		// The same intent still carries the old unreported record, so the server must refuse a
		// second report.
		NewStudentInfo stale = Run.start(NewStudentInfo.class, opened.intent);
		Run.click(stale.getWindow().getDecorView(), R.id.newstudent_enterreport);
		Run.until(() -> Run.toast().contains("该学生已经报到"));
	}

	@Test
	public void recordCountsAndPagesTheReportedStudents() {
		Run.login(Run.STAFF);
		ReportStatistics record = Run.start(ReportStatistics.class);
		View root = record.getWindow().getDecorView();
		ListView list = record.findViewById(R.id.reportstatisticsl_list);
		Run.until(() -> !Run.text(root, R.id.report_num).isEmpty() && rows(list) == 5);
		// The summary reads "已报到N/未报到M"; N becomes the expected number of rows once all pages have
		// loaded.
		Matcher counts = Pattern.compile("已报到(\\d+)/未报到(\\d+)").matcher(Run.text(root, R.id.report_num));
		assertTrue(counts.matches());
		int reported = Integer.parseInt(counts.group(1));
		assertTrue(Integer.parseInt(counts.group(2)) > 0);
		assertEquals("1", row(list, 0).getIsReport());
		String first = row(list, 0).getXh();
		footer(list);
		// Footer reveals load pages until all N reported students are shown.
		Run.until(() -> rows(list) == reported);
		// A further reveal after everything has loaded must leave the page at 2 and the first row
		// where it was.
		footer(list);
		assertEquals(2, record.page);
		assertEquals(first, row(list, 0).getXh());
		pull(list);
		Run.until(() -> rows(list) == 5);
		list.performItemClick(null, 1, 1);
		Intent opened = Run.started(record);
		assertEquals(NewStudentInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals(row(list, 0).getXh(), ((NewStudent) opened.getSerializableExtra("newstudent")).getXh());
	}
}
