/*
 * Settings screen with a back image, an update check and a logout button, all served by one click
 * listener that picks the action from the clicked view's id. The logout button is enabled only
 * while AppContext has a login user. Logging out clears that user and the session id, stores the
 * logout flag in preferences and disables the button again.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotra.app.AppContext;
import com.talnotra.utils.UNet;
import com.talnotra.utils.UpdateManager;

/**
 * 系统设置：检查更新，退出登录
 */
public class SystemSetActivity extends Activity {

	/**
	 * Kept as a field so that logout() can disable the button after it clears the user.
	 */
	private Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		TextView title = (TextView) findViewById(R.id.main_textView);
		title.setText("系统设置");
		ImageView back = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		back.setImageResource(R.drawable.greyback);
		findViewById(R.id.main_imageview_copy).setVisibility(View.INVISIBLE);
		logout = (Button) findViewById(R.id.system_set_logout);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.slidingmenu_menu_copy:
					finish();
					break;
				case R.id.system_set_update:
					UpdateManager.getUpdateManager().checkAppUpdate(
							SystemSetActivity.this, true);
					break;
				case R.id.system_set_logout:
					logout();
					break;
				}
			}
		};
		back.setOnClickListener(onClick);
		findViewById(R.id.system_set_update).setOnClickListener(onClick);
		logout.setOnClickListener(onClick);
		// 没有登录时不能退出
		logout.setEnabled(((AppContext) getApplicationContext()).getLoginUser() != null);
	}

	/**
	 * 清除当前用户和会话；islogout为"true"时Login在下次登录后重启主界面
	 */
	private void logout() {
		((AppContext) getApplicationContext()).setUser(null);
		UNet.setSessid(null);
		AppContext.saveStringPreferencese(getApplicationContext(),
				"samonloginstate", "islogout", "true");
		// This matches the check in onCreate, so the button cannot be tapped again while no user
		// is logged in.
		logout.setEnabled(false);
		Toast.makeText(getApplicationContext(), "已退出登录", Toast.LENGTH_SHORT).show();
	}
}
