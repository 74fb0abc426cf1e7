/*
 * Calls API methods directly against the server after setUp logs in the seeded student. Coverage
 * includes phonebook caching, reading mail in both boxes, sending and deleting mail, student
 * search, notice paging, mail attachments, ads, the welcome image, new-student reporting and
 * subscription messages. Mails are looked up by title with find rather than by position in a box.
 * When one test needs a different account, it calls Login again mid-test to switch the session.
 */
package com.talnotra.sais.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnotra.app.AppContext;
import com.talnotra.sais.bean.Email;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.MessageFile;
import com.talnotra.sais.bean.Notice;
import com.talnotra.sais.bean.SchoolNotice;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.UNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The public calls of API that no screen makes, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private AppContext app;

	@Before
	public void setUp() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		// Every test relies on the session that this login sets.
		assertNotNull(API.Login(app, "20150101", "123456"));
	}

	/**
	 * Returns the first mail with this title, or null. Calling equals on the title argument
	 * tolerates mails whose title is null.
	 */
	private static Email find(List<Email> mails, String title) {
		for (Email mail : mails)
			if (title.equals(mail.getTitle()))
				return mail;
		return null;
	}

	@Test
	public void phonebookIsReadFromItsCacheWithoutASession() {
		List<User> users = API.getPhonebook(app, "", 1, 10);
		assertFalse(users.isEmpty());
		// With the session id cleared, the same query still returns the same number of contacts. A
		// query with a keyword returns an empty list here.
		UNet.setSessid(null);
		assertEquals(users.size(), API.getPhonebook(app, "", 1, 10).size());
		assertTrue(API.getPhonebook(app, "张", 1, 10).isEmpty());
	}

	@Test
	public void mailReadInBothBoxesAndSent() throws Exception {
		Email inbox = find(API.getInBoxEmails(app, 1, 10), "奖学金申请材料");
		Email content = API.getInBoxContent(app, inbox.getId());
		assertEquals("李静", content.getFromName());
		assertEquals(1, content.getFiles().size());
		assertEquals("李老师：我因病请假一天。", API.getOutBoxContent(app,
				find(API.getOutBoxEmails(app, 1, 10), "请假申请").getId()).getText());

		// Sends to ids 1001 and 1002 with one attachment. Logging in again replaces the session,
		// so the inbox read next belongs to the staff account.
		assertTrue(send("周末活动"));
		API.Login(app, "T0001", "teach01");
		Email received = find(API.getInBoxEmails(app, 1, 10), "周末活动");
		assertEquals("一起去爬山", API.getInBoxContent(app, received.getId()).getText());
	}

	private boolean send(String title) throws Exception {
		File file = new File(app.getFilesDir(), "a.txt");
		// Writes a one-character file to use as the attachment; the writer is closed so the
		// content is on disk before sending.
		new FileWriter(file).append("x").close();
		return API.createNewEmail(app, title, "一起去爬山", Arrays.asList(1001, 1002),
				Arrays.asList(file));
	}

	@Test
	public void deletedMailsLeaveTheirBoxes() throws Exception {
		// The sent mail turns up in the sender's own inbox as well as its outbox, so each box's
		// copy is deleted and checked separately.
		send("草稿");
		Email inbox = find(API.getInBoxEmails(app, 1, 10), "草稿");
		assertTrue(API.deleteInBoxEmail(app, inbox.getId()));
		assertNull(find(API.getInBoxEmails(app, 1, 10), "草稿"));
		Email outbox = find(API.getOutBoxEmails(app, 1, 10), "草稿");
		assertTrue(API.deleteOutBoxEmail(app, outbox.getId()));
		assertNull(find(API.getOutBoxEmails(app, 1, 10), "草稿"));
	}

	@Test
	public void studentQueryFindsByName() {
		List<User> found = API.getStudentInfo(app, "王芳", 1, 10);
		assertEquals(1, found.size());
		assertEquals("王芳", found.get(0).getName());
	}

	@Test
	public void noticeListsPage() {
		// With a page size of 2, page 1 holds two notices and page 2 holds one, so three notices
		// exist in all.
		ArrayList<Notice> notices = API.getNoticesList(app, 1, 2);
		assertEquals(2, notices.size());
		assertEquals(1, API.getNoticesList(app, 2, 2).size());
		ArrayList<SchoolNotice> school = API.getSchoolNoticesList(app, 1, 10);
		assertEquals(3, school.size());
		assertFalse(school.get(0).getSchool_title().isEmpty());
	}

	@Test
	public void serverFilesOfAMail() {
		Email inbox = find(API.getInBoxEmails(app, 1, 10), "奖学金申请材料");
		List<MessageFile> files = API.getServerFile(app, inbox.getId(), API.FILE_TYPE_EMAIL);
		assertEquals(1, files.size());
		// Each file's URL ends with its own file id as the fileid query parameter.
		assertTrue(files.get(0).getUrl().endsWith("fileid=" + files.get(0).getFile_id()));
	}

	@Test
	public void todayAdsAndWelcome() {
		assertEquals(3, API.getTodayAD(app).size());
		assertTrue(API.getWelcomeJpg(app).getVersion_jpg().length() > 0);
	}

	@Test
	public void newStudentReportSetsTheState() {
		// The report flag reads "0" before newStudentReport and "1" after it, where the report
		// call is given the same number as an int.
		assertEquals("0", API.getNewStudentById(app, 1002, "2015010104", 2).getIsReport());
		assertTrue(API.newStudentReport(app, 2015010104));
		assertEquals("1", API.getNewStudentById(app, 1002, "2015010104", 2).getIsReport());
	}

	@Test
	public void messagesOfAType() {
		// Page 1, size 10, type 2: one message comes back, and its own type field is 2.
		List<Message> typed = API.getSubscribeMessageInType(app, 1, 10, 2);
		assertEquals(1, typed.size());
		assertEquals(2, typed.get(0).getMsg_type());
	}

	@Test
	public void subscribeMessageContentById() {
		assertEquals(8, API.getSubscribeMessageContent(app, 8).getSubscribe_info_id());
	}
}
