/*
 * Shows the profile passed in the "user" extra (avatar, name, phone number) and lets the user dial
 * that number, open messaging, or replace the avatar. A new avatar comes from the camera or the
 * gallery. Either way it goes through a 1:1 crop whose bitmap setPicToView writes to a file.
 * uploadImg then runs API.setMyInfo on a worker thread and reports back through mHandler with
 * messages 0, 1 and 2. file_path, phone and dialog are the state shared along this path. A save is
 * only attempted when a crop result returns, so saving goes through the avatar flow.
 */
package com.talnotra.sais;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.User;
import com.talnotra.utils.SystemBarTintManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class PersonalInformationActivity extends Activity {
	private AppContext appContext;

	private ImageView changeHead_imageView, message_imageView,
			title_LeftImageView, title_RightImageView;
	private EditText callNumber_editView;
	private TextView title_textView, name_textView;

	private boolean pressed;

	/**
	 * phone holds the number as first shown, for uploadImg to compare against. img_path is the
	 * file setPicToView last wrote.
	 */
	private String title, img_path, phone;

	private Intent intent;

	/**
	 * Root layout; initSystemBar pads its top by the status bar height.
	 */
	private LinearLayout frament;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent();
		intent.putExtra("result", "My name is Alex Example");
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personainformation);
		// init must come first: isRegister fills the views it looks up, and initSystemBar pads the
		// layout it finds.
		init();
		isRegister();
		initSystemBar();
	}

	private void init() {
		appContext = (AppContext) getApplicationContext();
		pressed = true;
		title = getIntent().getStringExtra("title");

		title_LeftImageView = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		title_LeftImageView.setImageResource(R.drawable.title_left_imageview);
		title_RightImageView = (ImageView) findViewById(R.id.main_imageview_copy);
		// INVISIBLE rather than GONE keeps the right icon's space, so the title stays where it
		// was.
		title_RightImageView.setVisibility(View.INVISIBLE);
		changeHead_imageView = (ImageView) findViewById(R.id.personal_pic_imageView);
		message_imageView = (ImageView) findViewById(R.id.personal_message_imageView);
		name_textView = (TextView) findViewById(R.id.personal_name_textView);
		title_textView = (TextView) findViewById(R.id.main_textView);
		callNumber_editView = (EditText) findViewById(R.id.personal_call_number_editView);
		frament = (LinearLayout) findViewById(R.id.personainformation_main);

		// Without focus the field opens no soft keyboard; its clicks still reach onClick, which
		// has no case for its id.
		callNumber_editView.setFocusable(false);
		title_LeftImageView.setOnClickListener(onClick);
		changeHead_imageView.setOnClickListener(onClick);
		message_imageView.setOnClickListener(onClick);
		findViewById(R.id.personal_phone_imageView).setOnClickListener(onClick);

		callNumber_editView.setOnClickListener(onClick);
		title_textView.setText(title);
	}
	
	/**
	 * 初始化SystemBar
	 */
	private void initSystemBar() {
		// 4.4以上支持透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// The translucent flag lets content draw under the status bar; the tint and the top
			// padding below then fill that strip and push content beneath it.
			setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			// 开启状态栏
			mTintManager.setStatusBarTintEnabled(true);
			// 使用颜色资源
			mTintManager.setStatusBarTintResource(R.color.top_bar_normal_bg);
			// 获取到状态栏的高度
			SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
			// 为状态栏留出顶部空间
			frament.setPadding(0, config.getStatusBarHeight(), 0, 0);
		}
	}
	
	/**
	 * 设置透明状态栏
	 * 
	 * @param on
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only this flag bit and leaves the window's other flags as they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The edited attributes take effect on the window only once they are set back.
		win.setAttributes(winParams);
	}

	/**
	 * what 0 shows the progress dialog only while the dialog field is null. Nothing resets the
	 * field, so the dialog is created at most once per instance. what 1 dismisses it and shows a
	 * toast; what 2 does the same for a failed save.
	 */
	private Handler mHandler = new Handler() {
		// The handler is created while the activity is built, so it runs on the main thread; the
		// worker in uploadImg touches the UI only through these messages.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog == null) {
					dialog = new ProgressDialog(PersonalInformationActivity.this);
					dialog.setMessage("请稍后");
					dialog.setCancelable(false);
					dialog.show();
				}
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "保存成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "保存失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Saves on a worker thread. A null file_path means there is no new avatar. phone is the value
	 * loaded in isRegister, or null when there was no "user" extra. Branch order matters: an
	 * emptied field with a non-empty phone matches the first branch and sends "". Message 1 is
	 * sent when nothing needs saving or when setMyInfo returns true, message 2 when it fails.
	 */
	private void uploadImg() {
		new Thread() {

			@Override
			public void run() {
				// Sent before the network call so the progress dialog is showing before any result
				// message arrives.
				mHandler.sendEmptyMessage(0);
				if ((file_path == null)
						&& !callNumber_editView.getText().toString()
								.equals(phone)) {
					if (API.setMyInfo(appContext, callNumber_editView
							.getText().toString(), null)) {
						mHandler.sendEmptyMessage(1);
					} else mHandler.sendEmptyMessage(2);
				} else if (callNumber_editView.getText().toString().equals("")
						&& (file_path != null)) {
					if (API.setMyInfo(appContext, null, file_path)) {
						mHandler.sendEmptyMessage(1);
					} else mHandler.sendEmptyMessage(2);
				} else if ((file_path == null)
						&& callNumber_editView.getText().toString().equals("")) {
					mHandler.sendEmptyMessage(1);
				} else if ((file_path == null)
						&& callNumber_editView.getText().toString()
								.equals(phone)) {
					mHandler.sendEmptyMessage(1);
				} else {
					// Reached when a new avatar exists and the field is not empty. For example,
					// phone "123" unchanged plus a cropped file sends both "123" and the file.
					if (API.setMyInfo(appContext, callNumber_editView.getText()
							.toString(), file_path)) {
						mHandler.sendEmptyMessage(1);
					} else mHandler.sendEmptyMessage(2);
				}

			}

		}.start();

	}

	private void isRegister() {

		// Without this extra the views keep their layout defaults and phone stays null.
		User user_info = (User) getIntent().getSerializableExtra("user");
		// user_ico covers loading, an empty URL and a failed load. The 100 px corner radius rounds
		// the avatar, and results are kept in the memory and disk caches.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_ico)
				.showImageForEmptyUri(R.drawable.user_ico)
				.showImageOnFail(R.drawable.user_ico).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(100)).cacheOnDisc(true)
				.build();
		if (user_info != null) {
			changeHead_imageView.setBackgroundResource(0);
			changeHead_imageView.setImageResource(0);
			// Clearing both caches makes the loader fetch the avatar again instead of reusing a
			// copy cached under the same URL.
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			String str = user_info.getImage();
			ImageLoader.getInstance().displayImage(str, changeHead_imageView,
					options);
			name_textView.setText(user_info.getName());
			callNumber_editView.setText(user_info.getPhoneNum());
			// Read back from the field, so phone matches exactly what uploadImg will later read
			// from it; a null number becomes "".
			phone = callNumber_editView.getText().toString();
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.slidingmenu_menu_copy:
				PersonalInformationActivity.this.finish();
				break;
			case R.id.personal_pic_imageView:
				showDialog();
				break;
			case R.id.personal_phone_imageView: {
				// ACTION_DIAL opens the dialer with the number filled in and places no call; an
				// empty field gives just "tel:".
				Uri uri = Uri.parse("tel:"
						+ callNumber_editView.getText().toString());
				Intent it = new Intent("android.intent.action.DIAL", uri);
				startActivity(it);
			}
				break;
			case R.id.personal_message_imageView:
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 修改头像
	 */
	private void showDialog() {

		// The positive button takes a photo and the negative one picks from the gallery; both end
		// in startPhotoZoom via onActivityResult.
		new AlertDialog.Builder(this)
				.setTitle("上传头像")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 调用系统相机拍照
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 照片保存到DCIM目录
						File path = Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						// Set before launching so onActivityResult can find the photo. The fixed
						// name means each capture overwrites the previous one.
						file_path = new File(path, "temp.jpg");
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file_path));
						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// The picked image's content URI comes back as data.getData() and goes
						// straight to the crop.
						startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					}
				}).show();

	}

	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Null means no new avatar. It holds DCIM/temp.jpg after a camera pick and the cropped file
	 * after setPicToView. It goes back to null when the crop returns, until setPicToView sets it.
	 */
	private File file_path = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// Passing 300 asks the crop for a 300x300 output. A cancelled camera, or a screen
			// recreated meanwhile (file_path gone), has no photo to crop.
			if (resultCode == RESULT_OK && file_path != null)
				startPhotoZoom(Uri.fromFile(file_path), 300);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				startPhotoZoom(data.getData(), 300);
			}
			break;
		case PHOTO_REQUEST_CUT:
			// Only a crop that gives a bitmap sets a new avatar, not the camera's leftover file.
			file_path = null;
			if (data != null) {
				setPicToView(data);
			}
			// Runs even when the crop returned nothing. Then file_path is null and only the phone
			// comparison decides: an unchanged number gives message 1 with no API call.
			uploadImg();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		// return-data asks for the cropped bitmap inside the result's "data" extra, which is what
		// setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private ProgressDialog dialog = null;

	/**
	 * save the picture data and show the picture in imageview
	 * 
	 * @param picdata
	 *            ，图片信息
	 */
	private void setPicToView(Intent picdata) {
		// Writes the cropped bitmap to <external storage>/myImage/ and points file_path at it. The name is a
		// timestamp to the second, so two saves within the same second share a name.
		FileOutputStream fos = null;
		// With no extras nothing is written and file_path stays null from onActivityResult.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// A missing bitmap makes compress throw a NullPointerException; that catch resets
			// file_path so no file is uploaded.
			Bitmap photo = extras.getParcelable("data");

			File localMyImage = new File(Environment.getExternalStorageDirectory(), "myImage");
			localMyImage.mkdirs();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			java.util.Date date = new java.util.Date();
			String str = formatter.format(date);
			// The name is the 14-digit timestamp plus ".jpg" inside the myImage folder.
			img_path = localMyImage + "/" + str + ".jpg";
			file_path = new File(img_path);
			try {
				fos = new FileOutputStream(img_path);
				// PNG is lossless, so the quality value 100 has no effect here.
				photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.v("-------------------------",
						"-------------------------");
			} catch (NullPointerException e) {
				file_path = null;
			} finally {
				// The stream is closed whether compress finished or threw.
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (picdata != null) {
					Bitmap phot = (Bitmap) picdata.getExtras().get("data");

					changeHead_imageView.setBackgroundResource(0);
					changeHead_imageView.setImageResource(0);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.user_ico)
							.showImageOnFail(R.drawable.user_ico)
							.cacheInMemory(true).build();
					// Clearing the memory cache makes the new file show even if an earlier crop
					// was cached under the same path.
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().displayImage("file://" + img_path,
							changeHead_imageView, options);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// 设置屏幕竖向
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();

	}

}
