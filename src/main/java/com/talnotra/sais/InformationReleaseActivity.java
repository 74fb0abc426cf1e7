/*
 * Lets the logged-in user publish a message to one of their own channels. The spinner lists
 * channel names in the same order as channels, so the selected position indexes straight into that
 * list to get the channel id. Tapping the image opens the gallery; onActivityResult resolves the
 * chosen URI to a file path, keeps it in icon and shows a preview. send validates the input, shows
 * a non-cancelable progress dialog and posts from a thread. The handler closes the dialog, then
 * finishes on success or stays open for a retry on failure.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.Channel;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.UFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息发布：选择自己的频道，填写标题、内容，可选一张图片
 */
public class InformationReleaseActivity extends Activity {
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 1;

	private AppContext appContext;
	/**
	 * Starts empty, so without a logged-in user the spinner has no entries and send refuses to
	 * post.
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	private Spinner channelSpinner;
	private EditText titleEdit, contentEdit;
	private ImageView iconImage;
	/* 选择的图片，没有时为null */
	private File icon;
	private ProgressDialog dialog;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "发布失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_release);
		appContext = (AppContext) getApplicationContext();
		User user = appContext.getLoginUser();
		if (user != null) {
			channels = user.getChannels();
		}

		TextView title = (TextView) findViewById(R.id.main_textView);
		title.setText("信息发布");
		ImageView back = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		back.setImageResource(R.drawable.greyback);
		findViewById(R.id.main_imageview_copy).setVisibility(View.INVISIBLE);

		channelSpinner = (Spinner) findViewById(R.id.release_channel_spinner);
		List<String> names = new ArrayList<String>();
		for (Channel channel : channels) {
			names.add(channel.getChannel_name());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		channelSpinner.setAdapter(adapter);

		titleEdit = (EditText) findViewById(R.id.release_title_edit);
		contentEdit = (EditText) findViewById(R.id.release_content_edit);
		iconImage = (ImageView) findViewById(R.id.release_icon_image);

		dialog = new ProgressDialog(this);
		dialog.setMessage("发布中，请稍后");
		// Not cancelable, so the dialog stays up while the request runs; the handler always
		// dismisses it.
		dialog.setCancelable(false);

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.slidingmenu_menu_copy:
					finish();
					break;
				case R.id.release_icon_image: {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}
					break;
				case R.id.release_send_button:
					send();
					break;
				}
			}
		};
		back.setOnClickListener(onClick);
		iconImage.setOnClickListener(onClick);
		findViewById(R.id.release_send_button).setOnClickListener(onClick);
	}

	private void send() {
		final String title = titleEdit.getText().toString().trim();
		// The content is neither trimmed nor required; only the title must be non-empty.
		final String content = contentEdit.getText().toString();
		// Checked first because with no channels the spinner has no selection and returns -1,
		// which channels.get would reject.
		if (channels.size() == 0) {
			Toast.makeText(getApplicationContext(), "您没有可发布的频道", Toast.LENGTH_SHORT).show();
			return;
		}
		if (title.length() == 0) {
			Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: with names [A, B] and B selected, the position is 1, so channels.get(1)
		// supplies B's id.
		final int channel = channels.get(channelSpinner.getSelectedItemPosition())
				.getChannel_id();
		dialog.show();
		new Thread() {
			public void run() {
				// icon is null when no image was picked.
				boolean ok = API.SendMessage(appContext, channel, title, content, icon);
				handler.sendEmptyMessage(ok ? 1 : 0);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			// If the path cannot be resolved, any earlier choice stays in place.
			String path = UFile.getPath(this, data.getData());
			if (path != null) {
				icon = new File(path);
				ImageLoader.getInstance().displayImage("file://" + path, iconImage);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
