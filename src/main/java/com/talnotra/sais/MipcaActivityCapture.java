/*
 * Scans QR codes from the back camera one frame at a time. scan posts SCAN to the handler, which
 * asks the camera for a single preview frame. onPreviewFrame decodes that frame on a worker thread
 * and posts DECODED, and the handler then either schedules the next scan or looks up the student
 * and posts FOUND. Since frames are requested one by one, they never pile up. The camera is opened
 * in onResume and released in onPause, and preview starts only once both the camera and the
 * surface exist, whichever arrives second.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.NewStudent;
import com.talnotra.sais.bean.User;

import java.io.IOException;

/**
 * 新生报到扫描：后置摄像头预览，逐帧识别二维码。新生二维码（MyTwodimensionalcode 生成的
 * "jdtNewStudent_<id>"）查到新生后打开 NewStudentInfo；标题栏可进入新生查询和报到记录。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Prefix that marks a new-student code; the rest of the text is passed on as the student id.
	 */
	private static final String CODE_HEAD = "jdtNewStudent_";
	private static final int DECODED = 1;
	private static final int FOUND = 2;
	private static final int SCAN = 3;
	private AppContext appContext;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODED:
				String text = (String) msg.obj;
				if (text == null) {
					// No code was found in this frame, so the next one is requested straight away.
					scan(0);
				} else if (text.startsWith(CODE_HEAD)) {
					findStudent(text.substring(CODE_HEAD.length()));
				} else {
					Toast.makeText(appContext, "不是新生二维码", Toast.LENGTH_SHORT).show();
					// The 2000 ms delay leaves time to read the toast before scanning resumes.
					scan(2000);
				}
				break;
			case FOUND:
				if (msg.obj == null) {
					Toast.makeText(appContext, "未找到该新生", Toast.LENGTH_SHORT).show();
					scan(2000);
				} else {
					Intent intent = new Intent(MipcaActivityCapture.this, NewStudentInfo.class);
					intent.putExtra("newstudent", (NewStudent) msg.obj);
					// No scan is scheduled here; when the user returns, onResume starts the
					// preview again, and that starts scanning.
					startActivity(intent);
				}
				break;
			case SCAN:
				// The camera can be null when a delayed SCAN arrives after onPause has released
				// it.
				if (camera != null)
					camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		appContext = (AppContext) getApplicationContext();
		((TextView) findViewById(R.id.main_textView)).setText("新生报到");
		ImageView back = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		back.setImageResource(R.drawable.greyback);
		View.OnClickListener titleOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.slidingmenu_menu_copy:
					finish();
					break;
				case R.id.capture_search:
					startActivity(new Intent(MipcaActivityCapture.this, NewStudentSearch.class));
					break;
				case R.id.capture_record:
					startActivity(new Intent(MipcaActivityCapture.this, ReportStatistics.class));
					break;
				}
			}
		};
		back.setOnClickListener(titleOnClick);
		findViewById(R.id.capture_search).setOnClickListener(titleOnClick);
		findViewById(R.id.capture_record).setOnClickListener(titleOnClick);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// if there is none; a camera in use elsewhere throws RuntimeException. Both cases are
			// treated as failure.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(appContext, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Rotates only the on-screen preview for portrait; the frame data passed to onPreviewFrame
		// stays in sensor orientation.
		camera.setDisplayOrientation(90);
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
		// The first scan starts right after the preview begins.
		scan(0);
	}

	/** 过 delay 毫秒后识别下一帧 */
	private void scan(int delay) {
		handler.sendEmptyMessageDelayed(SCAN, delay);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The preview size is read for each frame to interpret the byte array.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		new Thread() {
			public void run() {
				// NV21 帧的前 width*height 字节即亮度
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				String text = null;
				try {
					// A frame without a readable code throws ReaderException, which leaves text
					// null so the handler retries.
					text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (ReaderException e) {
				}
				handler.sendMessage(handler.obtainMessage(DECODED, text));
			}
		}.start();
	}

	private void findStudent(final String id) {
		final User user = appContext.getLoginUser();
		new Thread() {
			public void run() {
				NewStudent student = API.getNewStudentById(appContext, user.getId(), id, user.getUser_type());
				// A result whose getXm() is null is treated the same as no result.
				if (student != null && student.getXm() == null)
					student = null;
				handler.sendMessage(handler.obtainMessage(FOUND, student));
			}
		}.start();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Tracked so onResume knows whether it can start the preview at once.
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
