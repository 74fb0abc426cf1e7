/*
 * Shows one school notice. The sender and time come from the SchoolNotice passed in the launching
 * intent under "schoolnotices", while the body is fetched again by its school id on a background
 * thread. The result is posted to a main-thread Handler, which renders the HTML into the WebView
 * and then builds one attachment row per file. Each row's button either opens a copy already in
 * the app's folder on external storage, or downloads the file first and then switches itself to
 * opening it.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.MessageFile;
import com.talnotra.sais.bean.Notice;
import com.talnotra.sais.bean.SchoolNotice;
import com.talnotra.utils.UDownLoad;
import com.talnotra.utils.UFile;

import java.io.File;
import java.util.List;

public class SchoolNoticesContent extends Activity {

	private TextView fromText, timeText;
	private View contentView;
	private String title, content;
	/**
	 * One downloader shared by every attachment button's click.
	 */
	private UDownLoad downfiles = new UDownLoad();
	SchoolNotice schoolNotice = new SchoolNotice();
	private int schoolid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notices_contentview);
		initView();
		contentView = findViewById(R.id.notices_files);
		// The attachment area stays hidden unless tablenew finds at least one file.
		contentView.setVisibility(View.GONE);

	}

	/**
	 * Fills the header from the intent's notice, then starts the content request. contentView is
	 * only looked up after this returns, which still works because the Handler created here
	 * handles its messages on the main thread, after onCreate has finished.
	 */
	private void initView() {
		// 页面元素
		ImageView imageButton = (ImageView) findViewById(R.id.slidingmenu_menu_back);
		TextView textView = (TextView) findViewById(R.id.main_textView);
		fromText = (TextView) findViewById(R.id.notices_content_from);
		timeText = (TextView) findViewById(R.id.notices_content_time);
		schoolNotice = (SchoolNotice) getIntent().getSerializableExtra(
				"schoolnotices");
		schoolid = schoolNotice.getSchool_id();
		title = schoolNotice.getSchool_title();
		fromText.setText(schoolNotice.getSchool_depart());
		timeText.setText(schoolNotice.getSchool_time());
		imageButton.setBackgroundResource(R.drawable.back);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(title);
		final WebView view = (WebView) findViewById(R.id.notices_context_webview);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					SchoolNotice notice = (SchoolNotice) msg.obj;
					// Renders the fetched body as UTF-8 HTML; the base URL is only a placeholder.
					view.loadDataWithBaseURL("fake://not/needed",
							notice.getSchool_content(), "text/html", "utf-8",
							"");
					tablenew(notice);
				} else {
					// 获取失败时 msg.obj 不是 SchoolNotice，直接显示提示
					view.loadDataWithBaseURL("fake://not/needed",
							"信息获取失败", "text/html", "utf-8",
							"");
				}
				super.handleMessage(msg);
			}

		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				SchoolNotice notice = API.getSchoolNoticesContent(
						(AppContext) getApplicationContext(), schoolid);
				// A non-null body counts as success; a null body sends what -1, so the handler
				// shows the failure text instead.
				if (notice.getSchool_content() != null) {
					msg.what = 1;
					msg.obj = notice;
					handler.sendMessage(msg);
				} else {
					Notice failNotice = new Notice();
					failNotice.setNotice_content("信息获取失败");
					msg.what = -1;
					msg.obj = failNotice;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Keeps only the last path segment, so a name like "docs/a.pdf" becomes "a.pdf" and the local
	 * copy sits directly in the app folder; null stays null.
	 */
	private static String attachmentFileName(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	public void tablenew(SchoolNotice notices) {
		final List<MessageFile> myfile = notices.getFiles();
		// A null or empty file list leaves the attachment area hidden.
		if (myfile == null || myfile.size() == 0) {
			return;
		}
		contentView.setVisibility(View.VISIBLE);
		for (int i = 0; i < myfile.size(); i++) {
			// The first attachment fills the layout's row; each further one gets a row of its own
			// below it.
			final View view = contentView.getTag() == null ? contentView
					: View.inflate(this, R.layout.notices_file, null);
			if (view != contentView) {
				((ViewGroup) contentView.getParent()).addView(view);
			}
			TextView filename = (TextView) view
					.findViewById(R.id.file_name);
			filename.setText("附件：" + notices.getFiles().get(i).getName());
			final Button down_files = (Button) view
					.findViewById(R.id.file_downloadname);
			// The tag does two jobs. It marks the first row as used, so later iterations inflate
			// new rows, and it carries the MessageFile that the download click reads back.
			view.setTag(myfile.get(i));
			final File path = Environment.getExternalStorageDirectory();
			final String fileName = attachmentFileName(myfile.get(i).getName());
			// The local copy path is the external storage root, then a folder named after the app
			// name string, then the bare file name. Whether it exists decides the button's first
			// behaviour.
			final File newPath = new File(path.toString() + "/"
					+ getString(R.string.app_name) + "/"
					+ fileName);
			if (!newPath.exists()) {
				down_files.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The attachment comes from the tag on the button's parent view, not from
						// the loop's list.
						View view = (View) v.getParent();
						MessageFile myfile = (MessageFile) view.getTag();
						downfiles.downloadFile(SchoolNoticesContent.this,
								myfile.getUrl(), attachmentFileName(myfile.getName()),
								true, false, new UDownLoad.OnDownClickListener() {
									@Override
									public void ondownLoadProgress(int progre) {

									}

									@Override
									public void onDownComplete(
											String downLoadurl) {
										// Once the download finishes, the same button is reused:
										// its tag holds the path the downloader reports, and later
										// clicks open that file.
										down_files.setText("打开文件");
										down_files.setTag(downLoadurl);
										down_files
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = null;
														String tag = (String) v
																.getTag();
														intent = UFile
																.openFile(tag);
														startActivity(intent);
													}
												});
									}
								});

					}
				});
			} else {
				down_files.setText("打开文件");
				// The tag holds the same path that was checked above, so the click opens the
				// existing copy without downloading.
				down_files.setTag(path.toString() + "/"
						+ getString(R.string.app_name) + "/"
						+ fileName);
				down_files.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = null;
						String tag = (String) v.getTag();
						intent = UFile.openFile(tag);
						startActivity(intent);
					}
				});
			}
		}
	}
}
