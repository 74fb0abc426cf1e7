/*
 * Shows the logged-in new student's registration details and a QR code image built from their user
 * id. onCreate sets up the title bar, then loadNewStudentInfo shows a progress dialog and fetches
 * the record on a worker thread. The result is posted through a Handler back to the UI thread. On
 * success, initViews binds the fields and then calls getTwoDimensionalCode, which can only run
 * after initViews because codeImage is looked up there. On a null result the dialog closes, a
 * toast appears and no fields are filled.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.NewStudent;
import com.talnotra.sais.bean.User;
import com.talnotra.sais.login_dialog.WebDialog;

import java.io.UnsupportedEncodingException;

public class MyTwodimensionalcode extends Activity implements
		View.OnClickListener {

	String codeText;
	ImageView codeImage;

	TextView titleText;
	ImageView titleshare;
	ImageView titleback;

	ImageView mytwocode_newstudent_userimg;
	TextView mytwocode_newstudent_name;
	TextView mytwocode_newstudents_sex;
	TextView mytwocode_newstudents_sfzh;
	TextView mytwocode_tzsbh_text;
	TextView mytwocode_xsxh_text;
	TextView mytwocode_xsxy_text;
	TextView mytwocode_xszy_text;
	TextView mytwocode_xsqs_text;
	TextView mytwocode_newstudents_bdzt;

	NewStudent newStudent;
	AppContext appContext;
	WebDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twodimensionalcode);
		appContext = (AppContext) getApplicationContext();
		dialog = new WebDialog(this);
		titleText = (TextView) findViewById(R.id.main_textView);
		titleText.setText("我的二维码");

		titleshare = (ImageView) findViewById(R.id.main_imageview_copy);
		titleback = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		titleshare.setImageResource(R.drawable.share);
		titleback.setImageResource(R.drawable.greyback);
		titleback.setOnClickListener(this);
		titleshare.setVisibility(View.GONE);
		loadNewStudentInfo();
	}

	private void loadNewStudentInfo() {
		dialog.show();
		// The no-argument Handler binds to the calling thread's Looper; this method runs from
		// onCreate on the main thread, so handleMessage can touch views and the dialog directly.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					newStudent = (NewStudent) msg.obj;
					dialog.dismiss();
					initViews(newStudent);
					break;
				case -1:
					dialog.dismiss();
					Toast.makeText(appContext,
							"你登记的身份证及录取通知书号有误，请维护你登记的个人信息",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Both branches dismiss the dialog first, so the spinner never outlives the
				// request; any other what value leaves it showing.
				super.handleMessage(msg);
			};
		};

		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				// Runs off the main thread, so a slow network call doesn't block the UI; the login
				// user's id and type select the record.
				NewStudent newStudent = API
						.getNewStudentgrxxById(appContext, appContext
								.getLoginUser().getId(), appContext.getLoginUser()
								.getUser_type());
				// A null result from the API is the only failure signal checked here and maps to
				// what = -1, the toast branch.
				if (newStudent == null) {
					msg.what = -1;
				} else {
					msg.obj = newStudent;
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void getTwoDimensionalCode() {
		User currentUser = appContext.getLoginUser();

		// The encoded text is a fixed prefix plus the user id, e.g. id 42 gives
		// "jdtNewStudent_42".
		codeText = "jdtNewStudent_" + currentUser.getId();
		byte[] bs = codeText.getBytes();
		try {
			codeText = new String(bs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Caching in memory and on disk lets reopening the screen reuse the QR image; RGB_565
		// stores 2 bytes per pixel since the code needs no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The query carries background colour, width and foreground colour, with codeText appended
		// as the text parameter.
		String url = "http://qr.liantu.com/api.php?&bg=ffffff&w=500&fg=000000&text="
				+ codeText;
		ImageLoader.getInstance().displayImage(url, codeImage, options);
	}

	private void initViews(NewStudent newStudent) {
		codeImage = (ImageView) findViewById(R.id.code_image);
		mytwocode_newstudent_userimg = (ImageView) this
				.findViewById(R.id.mytwocode_newstudent_userimg);
		mytwocode_newstudent_name = (TextView) this
				.findViewById(R.id.mytwocode_newstudent_name);
		mytwocode_newstudents_sex = (TextView) this
				.findViewById(R.id.mytwocode_newstudents_sex);
		mytwocode_newstudents_sfzh = (TextView) this
				.findViewById(R.id.mytwocode_newstudents_sfzh);
		mytwocode_tzsbh_text = (TextView) this
				.findViewById(R.id.mytwocode_tzsbh_text);
		mytwocode_xsxh_text = (TextView) this
				.findViewById(R.id.mytwocode_xsxh_text);
		mytwocode_xsxy_text = (TextView) this
				.findViewById(R.id.mytwocode_xsxy_text);
		mytwocode_xszy_text = (TextView) this
				.findViewById(R.id.mytwocode_xszy_text);
		mytwocode_xsqs_text = (TextView) this
				.findViewById(R.id.mytwocode_xsqs_text);
		mytwocode_newstudents_bdzt = (TextView) this
				.findViewById(R.id.mytwocode_newstudents_bdzt);

		// A null student leaves every field unset and skips the QR request.
		if (newStudent != null) {
			mytwocode_newstudent_name.setText(newStudent.getXm());
			mytwocode_newstudents_sex.setText(newStudent.getXb());
			mytwocode_newstudents_sfzh.setText(newStudent.getSfzh());
			// Only the exact string "1" counts as reported; any other value, including null, shows
			// "未报到".
			mytwocode_newstudents_bdzt.setText("1".equals(newStudent
					.getIsReport()) ? "已报到" : "未报到");

			// The placeholder covers both an empty photo URI and a failed load.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.nochannelimg)
					.showImageOnFail(R.drawable.nochannelimg).build();
			ImageLoader.getInstance().displayImage(newStudent.getZp(),
					mytwocode_newstudent_userimg, options);

			mytwocode_tzsbh_text.setText(newStudent.getTzsbh());
			mytwocode_xsxh_text.setText(newStudent.getXh());
			mytwocode_xsxy_text.setText(newStudent.getYx());
			mytwocode_xszy_text.setText(newStudent.getZy());
			mytwocode_xsqs_text.setText(newStudent.getQs());
			getTwoDimensionalCode();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, because the share icon is hidden in
		// onCreate.
		switch (v.getId()) {
		case R.id.slidingmenu_menu_copy: {
			finish();
		}
		}
	}

}
