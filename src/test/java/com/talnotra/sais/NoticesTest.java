/*
 * Opens NoticesContent and SchoolNoticesContent with a notice taken from the server's lists,
 * passed as a Serializable extra, and checks what they show. Both screens share their layout ids,
 * so one set of helpers serves either: page waits for the HTML the web view was given, read
 * follows a single attachment from download to opening, and rows checks a notice with several
 * attachments. Downloads are saved in a folder named after the app in external storage, and a
 * second screen for the same notice must find the file already there.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Bean;
import com.talnotra.sais.bean.Notice;
import com.talnotra.sais.bean.SchoolNotice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;

/** NoticesContent and SchoolNoticesContent (started with a notice of the lists), and CommentPicActivity. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	private static <T extends Activity> T start(Class<T> cls, String key, Serializable notice) {
		// The extra key depends on the screen: notices or schoolnotices.
		return Run.start(cls, new Intent(Run.app(), cls).putExtra(key, notice));
	}

	private static String page(Activity screen) {
		WebView web = screen.findViewById(R.id.notices_context_webview);
		// The screens fill their web view through loadDataWithBaseURL, so the test waits until the
		// shadow has recorded such a call.
		Run.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Reads the screen, downloads its attachment, opens it, and opens it at once on a new screen. */
	private static void read(Activity screen, String head, String content, String file, String text) throws Exception {
		View root = screen.getWindow().getDecorView();
		assertTrue(page(screen).contains(content));
		assertEquals(head, Run.text(root, R.id.main_textView) + "|" + Run.text(root, R.id.notices_content_from) + "|"
				+ Run.text(root, R.id.notices_content_time));
		assertEquals("附件：" + file, Run.text(root, R.id.file_name));
		Run.click(root, R.id.file_downloadname);
		// The label turning to 打开文件 marks a finished download; the second click then opens the
		// saved file by its file URI.
		Run.until(() -> "打开文件".equals(Run.text(root, R.id.file_downloadname)));
		File saved = new File(Environment.getExternalStorageDirectory(), Run.app().getString(R.string.app_name) + "/" + file);
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").startsWith(text));
		Run.click(root, R.id.file_downloadname);
		assertEquals(Uri.fromFile(saved), Run.started(screen).getData());

		// Started with the same Intent, the new screen shows 打开文件 at once, because the file
		// already exists.
		Activity again = Run.start(screen.getClass(), screen.getIntent());
		View root2 = again.getWindow().getDecorView();
		page(again);
		assertEquals("打开文件", Run.text(root2, R.id.file_downloadname));
		Run.click(root2, R.id.file_downloadname);
		assertEquals(Uri.fromFile(saved), Run.started(again).getData());
	}

	@Test
	public void noticeShowsAndItsAttachmentDownloadsThenOpens() throws Exception {
		Notice notice = null;
		// Keeps the listed notice whose id is 2. The screen is given this list entry, not a
		// separately fetched detail.
		for (Notice listed : API.getNoticesList(Run.app(), 1, 10))
			notice = listed.getNotice_id() == 2 ? listed : notice;
		read(start(NoticesContent.class, "notices", notice), "2015秋季学期选课安排|教务处|2015-08-30 09:00:00",
				"选课分三轮进行", "选课指南.txt", "选课指南：");
	}

	@Test
	public void schoolNoticeShowsAndItsAttachmentDownloadsThenOpens() throws Exception {
		SchoolNotice notice = null;
		for (SchoolNotice listed : API.getSchoolNoticesList(Run.app(), 1, 10))
			notice = listed.getSchool_id() == 1 ? listed : notice;
		read(start(SchoolNoticesContent.class, "schoolnotices", notice), "2015-2016学年校历|校办|2015-08-10 10:00:00",
				"本学年校历见附件", "校历.txt", "2015-2016学年校历：");
	}

	/** Each attachment has a row of its own: the first row keeps the first file, and downloads it. */
	private static void rows(Activity screen, String first, String last) {
		page(screen);
		// The attachment rows are children of notices_files' parent. A text lookup on that parent
		// finds the first row's views, so the first and last files are checked separately.
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.notices_files).getParent();
		assertEquals("附件：" + last, Run.text(rows.getChildAt(rows.getChildCount() - 1), R.id.file_name));
		assertEquals("附件：" + first, Run.text(rows, R.id.file_name));
		Run.click(rows, R.id.file_downloadname);
		Run.until(() -> "打开文件".equals(Run.text(rows, R.id.file_downloadname)));
		assertTrue(new File(Environment.getExternalStorageDirectory(), Run.app().getString(R.string.app_name) + "/" + first).exists());
	}

	@Test
	public void everyAttachmentOfANoticeShowsAndDownloads() {
		Notice notice = API.getNoticesList(Run.app(), 1, 10).get(2);
		assertEquals(1, notice.getNotice_id());
		rows(start(NoticesContent.class, "notices", notice), "新生入学须知.txt", "报到流程.txt");
		SchoolNotice school = API.getSchoolNoticesList(Run.app(), 1, 10).get(1);
		assertEquals(2, school.getSchool_id());
		rows(start(SchoolNoticesContent.class, "schoolnotices", school), "助学金名单模板.txt", "奖学金申请表.txt");
	}

	@Test
	public void noticeThatFailsToLoadSaysSo() {
		SchoolNotice school = new SchoolNotice();
		school.setSchool_id(99);
		assertEquals("信息获取失败", page(start(SchoolNoticesContent.class, "schoolnotices", school)));
		assertEquals("信息获取失败", page(start(NoticesContent.class, "notices", Bean.Json2bean("{\"notice_id\":99}", Notice.class))));
	}

	@Test
	public void commentPicShowsItsTitleAndBackCloses() {
		CommentPicActivity screen = Run.start(CommentPicActivity.class);
		View root = screen.getWindow().getDecorView();
		assertEquals("示例平台", Run.text(root, R.id.main_textView));
		// The button on the title bar's left closes the screen.
		Run.click(root, R.id.slidingmenu_menu_copy);
		assertTrue(screen.isFinishing());
	}
}
