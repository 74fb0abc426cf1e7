/*
 * Checks the 红云 tab of MainActivity, reached by logging in, starting MainActivity and clicking the
 * tab. open sets the main and root fields that send and the tests use, so it must run first, and
 * it can run again to switch user. send fills the title and content, presses send and returns the
 * toast. A publish is verified by finding the titled message in the user's first channel on the
 * server.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Message;
import com.talnotra.sais.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The 红云 tab: today's activities, and publishing a message with a picture to the user's channel. */
@RunWith(RobolectricTestRunner.class)
public class RedCloudTest {
	private MainActivity main;
	private View root;

	private void open(String card) {
		Run.login(card);
		main = Run.start(MainActivity.class);
		root = main.getWindow().getDecorView();
		Run.click(root, R.id.id_tab_shop_ly);
	}

	private String send(String title) {
		((EditText) main.findViewById(R.id.redcloud_title_edit)).setText(title);
		((EditText) main.findViewById(R.id.redcloud_content_edit)).setText("红云发布的内容");
		Run.click(root, R.id.redcloud_send_button);
		return Run.toast();
	}

	@Test
	public void showsTodaysActivities() {
		open(Run.STUDENT);
		ListView list = main.findViewById(R.id.redcloud_list);
		Run.until(() -> list.getAdapter() != null);
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			shown.add(((Message) adapter.getItem(i)).getActivity_desc());
		// Only today's activities may show and another day's must be absent; the shown list
		// doubles as the failure message.
		assertTrue(shown.toString(), shown.contains("迎新晚会彩排") && shown.contains("自习室每日开放"));
		assertTrue(shown.toString(), !shown.contains("社团文化节"));// another day's
	}

	@Test
	public void publishesWithAPictureToTheUsersChannel() throws Exception {
		open(Run.PUBLISHER);
		File picture = new File(main.getFilesDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		GridView grid = main.findViewById(R.id.redcloud_grid);
		// The first cell starts the gallery pick; after one picture the grid holds three cells.
		grid.performItemClick(null, 0, 0);// the add cell picks from the gallery
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(3, grid.getAdapter().getCount());// the picture, add, delete

		// The timestamp makes the title unique, so the sent message can be found among the
		// channel's first 10.
		String title = "红云" + System.currentTimeMillis();
		send(title);
		Run.until(() -> "发布成功".equals(Run.toast()));
		User user = Run.app().getLoginUser();
		Message sent = null;
		for (Message m : API.getSubscribeMessage(Run.app(), user.getChannels().get(0).getChannel_id(), 1, 10))
			if (title.equals(m.getSubscribe_info_title()))
				sent = m;
		assertEquals("红云发布的内容", sent.getSubscribe_info_content());
		// The stored image's name ends in .jpg, although the picked file is a PNG.
		assertTrue(sent.getSubscribe_info_image().endsWith(".jpg"));
	}

	@Test
	public void refusesAnEmptyTitleAndAUserWithoutChannel() {
		open(Run.PUBLISHER);
		assertEquals("标题不能为空", send(""));
		// Calling open again switches to a student, who has no channel to publish to.
		open(Run.STUDENT);
		assertEquals("您没有可发布的频道", send("标题"));
	}
}
