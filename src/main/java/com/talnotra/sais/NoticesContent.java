/*
 * Shows one notice. The header comes from the Intent's serialized Notice. The body is fetched by
 * id on a worker thread and rendered as HTML in a WebView, followed by a download-or-open row for
 * each attachment. onCreate looks up and hides the attachment area after initView has started the
 * fetch. The reply is handled on the main thread, which cannot happen before onCreate returns, so
 * contentView is already set when tablenew runs.
 */
package com.talnotra.sais;

import android.app.Activity;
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
import com.talnotra.utils.UDownLoad;
import com.talnotra.utils.UFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoticesContent extends Activity{
	private TextView fromText;
	
	private TextView timeText;
	/**
	 * One downloader shared by all attachment buttons.
	 */
	private UDownLoad downfiles = new UDownLoad();
	int noticeid ;
	String title;
	String content;
	private View contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notices_contentview);
		initView();
		contentView = findViewById(R.id.notices_files);
		// The attachment area stays hidden unless tablenew finds files.
		contentView.setVisibility(View.GONE);
	}
	Notice notice = new Notice();
	private void initView(){
		ImageView imageView = (ImageView)findViewById(R.id.slidingmenu_menu_back);
		TextView textView = (TextView) findViewById(R.id.main_textView);
		fromText = (TextView) findViewById(R.id.notices_content_from);
		timeText = (TextView) findViewById(R.id.notices_content_time);
		// The "notices" extra is required; its id drives the fetch and its fields fill the header.
		notice = (Notice) (getIntent().getSerializableExtra("notices"));
		noticeid = notice.getNotice_id();
		title = notice.getNotice_title();
		fromText.setText(notice.getDepart_name());
		timeText.setText(notice.getNotice_time());
		imageView.setBackgroundResource(R.drawable.back);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(title);
		final WebView view = (WebView) findViewById(R.id.notices_context_webview);
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					Notice notices = (Notice) msg.obj;
					// Only a successful fetch goes on to build the attachment rows.
					view.loadDataWithBaseURL("fake://not/needed",notices.getNotice_content(), "text/html", "utf-8","");
					tablenew(notices);
				}else{
					// The failure branch shows the message text that the worker thread put into a
					// new Notice.
					Notice notice = (Notice) msg.obj;
					view.loadDataWithBaseURL("fake://not/needed", notice.getNotice_content(), "text/html", "utf-8","");
				}
				super.handleMessage(msg);
			}
		};
		new Thread(){
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				Notice notices = API.getNoticesContent((AppContext) getApplicationContext(),noticeid);
				// Null content counts as failure. The thread then sends a new Notice carrying the
				// failure text, so msg.obj is a Notice in both branches.
				if(notices.getNotice_content()!=null){
					msg.what = 1;
					msg.obj = notices;
					handler.sendMessage(msg);
				}else{
					Notice notice = new Notice();
					notice.setNotice_content("信息获取失败");
					msg.what = -1;
					msg.obj = notice;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
/**
 * Returns with nothing shown when the notice has no files. Otherwise it makes the area visible and
 * adds a row for each attachment whose target path passes isInside.
 */
public void tablenew (final Notice notices){
		List<MessageFile> myfile = new ArrayList<MessageFile>();
	
		myfile = notices.getFiles();
		if (myfile==null||myfile.size()==0){
			return;
		}
		contentView.setVisibility(View.VISIBLE);
		// The first attachment that passes the path check fills the layout's row; each further one
		// gets a row of its own below it.
		for(int i =0 ;i<myfile.size();i++){
			File path = Environment.getExternalStorageDirectory();
			// The target is the app-named folder on external storage plus the attachment name; the
			// same path decides between download and open.
			File newPath = new File(path.toString()+"/"+getString(R.string.app_name)+"/"+myfile.get(i).getName());
			// Names that resolve outside that folder, such as ones with ".." segments, are skipped
			// and get no row.
			if(!isInside(new File(path.toString()+"/"+getString(R.string.app_name)), newPath)){
				continue;
			}
			// contentView's tag is null only until the first accepted row is tagged below. So the
			// layout's own row is used once, and later rows are inflated and added to
			// contentView's parent.
			View row = contentView.getTag() == null ? contentView : View.inflate(this, R.layout.notices_file, null);
			if (row != contentView) {
				((ViewGroup) contentView.getParent()).addView(row);
			}
			TextView filename = (TextView) row.findViewById(R.id.file_name);
			filename.setText("附件："+notices.getFiles().get(i).getName());
			final Button down_files = (Button) row.findViewById(R.id.file_downloadname);
			// The click handler reads the file back from the button's parent's tag. So the
			// button's direct parent must be the row.
			row.setTag(myfile.get(i));
			// Download the attachment if it is not stored locally yet, otherwise open it
			if(!newPath.exists()){
				// Not stored yet: the click downloads, then rewires the same button to open the
				// saved path passed to onDownComplete.
				down_files.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MessageFile myfile = new MessageFile();
						// Reads back the MessageFile tag set on the row.
						View view= (View) v.getParent();
						myfile =(MessageFile) view.getTag();
						downfiles.downloadFile(
								NoticesContent.this, myfile.getUrl(), myfile.getName(), true,
								false, new UDownLoad.OnDownClickListener() {
									public void ondownLoadProgress(int progre) {
									}
									public void onDownComplete(String ufile) {
										// From here the button opens the downloaded file instead
										// of downloading again.
										down_files.setText("打开文件");
										down_files.setTag(ufile);
										down_files.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startActivity(UFile.openFile((String)v.getTag()));
											}
										});
									}
								});
					}
				});
			}else{
				down_files.setText("打开文件");
				// Already stored: the tag holds the same path that was checked, and the click
				// opens it.
				down_files.setTag(path.toString()+"/"+getString(R.string.app_name)+"/"+myfile.get(i).getName());
				down_files.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(UFile.openFile((String)v.getTag()));
					}
				});
			}
		}
	}
	/**
	 * Compares canonical paths, so ".." and links are resolved first. The trailing separator keeps
	 * a sibling such as base "App" from matching "AppX", and makes the base folder itself fail.
	 * Any IOException counts as outside.
	 */
	private static boolean isInside(File base, File file){
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
}
