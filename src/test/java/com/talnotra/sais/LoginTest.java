/*
 * Drives the Login activity as reached from MainActivity's 红云 tab while nobody is logged in. It
 * checks what each submit does to the toast, the finishing state and the stored login. open starts
 * the main screen, clicks that tab, and starts Login from the intent the main screen fired; main
 * is kept because one test checks that it finishes. submit sets both fields before pressing the
 * button, so each call replaces both values; in these tests 123456 is the right password and
 * 654321 a wrong one.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talnotra.app.AppContext;
import com.talnotra.sais.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login screen, opened from the main screen's 红云 tab with nobody logged in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private MainActivity main;

	private Login open() {
		main = Run.start(MainActivity.class);
		Run.click(main.getWindow().getDecorView(), R.id.id_tab_shop_ly);
		// Starting Login from the recorded intent gives it whatever extras the main screen sent.
		return Run.start(Login.class, Run.started(main));
	}

	private static void submit(Login login, String name, String pwd) {
		// Taken before the fields are set; the click is looked up under this root.
		View root = login.getWindow().getDecorView();
		((EditText) login.findViewById(R.id.activity_login_edit_name)).setText(name);
		((EditText) login.findViewById(R.id.activity_login_edit_pwd)).setText(pwd);
		Run.click(root, R.id.activity_login_but_sub);
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() {
		Login login = open();
		submit(login, Run.STUDENT, "");
		assertEquals("用户名和密码不能为空", Run.toast());
		submit(login, "", "123456");
		assertEquals("用户名和密码不能为空", Run.toast());
		submit(login, Run.STUDENT, "654321");
		// The refusal of a wrong password comes later than the empty-field check. The test waits
		// until the earlier toast has been replaced before reading the new one.
		Run.until(() -> !"用户名和密码不能为空".equals(Run.toast()));
		assertEquals("登陆失败   用户名密码错误", Run.toast());
		assertFalse(login.isFinishing());
		// After a refusal no user is stored in the app.
		assertEquals(null, Run.app().getLoginUser());
	}

	/** The right password stores the user with channels and subscriptions; the next Login fills the name in. */
	@Test
	public void logsInStoresTheUserAndRemembersTheName() {
		Login login = open();
		submit(login, Run.PUBLISHER, "123456");
		// On success Login finishes itself.
		Run.until(login::isFinishing);
		User user = Run.app().getLoginUser();
		assertEquals(Run.PUBLISHER, user.getNum());
		assertFalse(user.getChannels().isEmpty());
		assertFalse(user.getSubscribes().isEmpty());
		// A fresh Login shows the stored name in its name field.
		assertEquals(Run.PUBLISHER, Run.text(Run.start(Login.class).getWindow().getDecorView(), R.id.activity_login_edit_name));
		// the password is not kept
		assertEquals(Run.PUBLISHER, AppContext.getStringPreferencese(Run.app(), "samonlog", "user"));
	}

	@Test
	public void afterALogoutTheLoginRestartsTheMainScreen() {
		// Marks a logout in preferences. With this flag set, a successful login also finishes the
		// old main screen and starts a new one.
		AppContext.saveStringPreferencese(Run.app(), "samonloginstate", "islogout", "true");
		Login login = open();
		submit(login, Run.STUDENT, "123456");
		Run.until(login::isFinishing);
		assertTrue(main.isFinishing());
		Intent restart = Run.started(login);
		// The restart intent carries the logged-in user in its user extra.
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(Run.STUDENT, ((User) restart.getSerializableExtra("user")).getNum());
		MainActivity fresh = Run.start(MainActivity.class, restart);
		// With a user present, tab 5 now shows the 红云 title instead of opening Login.
		Run.click(fresh.getWindow().getDecorView(), R.id.id_tab_shop_ly);
		assertEquals("红云", Run.text(fresh.getWindow().getDecorView(), R.id.main_textView));
	}

	@Test
	public void helpDialogAndRegistrationPage() {
		Login login = open();
		Run.click(login.getWindow().getDecorView(), R.id.activity_login_but_dialog);
		// The help button shows an AlertDialog titled 提示 whose message mentions 身份证号码.
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("身份证号码"));
		Run.click(login.getWindow().getDecorView(), R.id.activity_login_newstudent_regedit);
		// The registration link fires an ACTION_VIEW intent for the registration page, not an
		// activity of the app.
		Intent web = Run.started(login);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://registration.example/2014", web.getDataString());
	}
}
