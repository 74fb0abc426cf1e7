/*
 * Shows one new student's details, passed in by the launching Intent, and lets a permitted user
 * mark that student as reported. onCreate reads the serialized student and the application context
 * before initView runs. initView fills every field, loads the photo through the shared image
 * loader and wires the report button. A click checks the logged-in user's rights and runs the
 * update on a worker thread. A Handler made on the main thread turns the returned code into a
 * toast, and on success sets RESULT_OK and closes.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotra.app.AppContext;
import com.talnotra.sais.api.API;
import com.talnotra.sais.bean.NewStudent;
import com.talnotra.sais.bean.User;

public class NewStudentInfo extends Activity{
	/**
	 * Read once in onCreate from the "newstudent" extra; initView dereferences it at once, so the
	 * extra has to be present.
	 */
	private NewStudent newStudent;
	
	private TextView titleText;
	private TextView newstudent_name;
	private TextView newstudents_sex;
	private TextView newstudents_sfzh;
	private TextView newstudents_bdzt;
	private TextView xsqs_text;
	private TextView xszy_text;
	private TextView xsxy_text;
	private TextView xsxh_text;
	private TextView tzsbh_text;
	private ImageView newstudent_userimg;
	private AppContext appContext;
	private ImageView titleleft_imageView;
	private ImageView titleright_imageView;
	
	private Button report;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newstudentinfo);
		// Must come before initView, which reads every field from this object.
		newStudent = (NewStudent) getIntent().getSerializableExtra("newstudent");
		appContext = (AppContext)getApplicationContext();
		initView();
	}
	private void initView(){
		titleText=(TextView) findViewById(R.id.main_textView);
		titleleft_imageView=(ImageView) findViewById(R.id.slidingmenu_menu_copy);
		titleright_imageView=(ImageView) findViewById(R.id.main_imageview_copy);
		newstudent_userimg = (ImageView) findViewById(R.id.newstudent_userimg);
		titleText.setText("新生信息");
		titleleft_imageView.setImageResource(R.drawable.greyback);
		titleright_imageView.setVisibility(View.GONE);
		titleleft_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		report = (Button) findViewById(R.id.newstudent_enterreport);
		xsqs_text = (TextView) findViewById(R.id.xsqs_text);
		xszy_text = (TextView) findViewById(R.id.xszy_text);
		xsxy_text = (TextView) findViewById(R.id.xsxy_text);
		xsxh_text = (TextView) findViewById(R.id.xsxh_text);
		tzsbh_text = (TextView) findViewById(R.id.tzsbh_text);
		
		newstudents_bdzt = (TextView) findViewById(R.id.newstudents_bdzt);
		newstudents_sfzh = (TextView) findViewById(R.id.newstudents_sfzh);
		newstudents_sex  = (TextView) findViewById(R.id.newstudents_sex);
		newstudent_name = (TextView) findViewById(R.id.newstudent_name);
		newstudent_name.setText(newStudent.getXm());
		newstudents_sex.setText(newStudent.getXb());
		newstudents_sfzh.setText(newStudent.getSfzh());
		// The report flag is compared as the string "1"; any other value, including null, shows
		// the not-reported text.
		newstudents_bdzt.setText("1".equals(newStudent.getIsReport()) ? "已报到":"未报到");
		// An already reported student gets no report button, so the update is offered only for
		// unreported students.
		if("1".equals(newStudent.getIsReport()))
			report.setVisibility(View.GONE);
		
		
		// Scale the report button text to the screen size
		DisplayMetrics mDisplayMetrics =new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    	int W = mDisplayMetrics.widthPixels;
    	int H = mDisplayMetrics.heightPixels;
    	// Three bands: at least 1280 high and 720 wide gives 17, 800 to 1279 high with 400 to 719
    	// wide gives 16, under 800 and under 400 gives 15. Mixed sizes, such as 1280 high but 600
    	// wide, match no band and keep the layout's text size.
    	if(H>=1280&&W>=720)
    		report.setTextSize(17);
    	else if(H>=800&&W>=400&&H<1280&&W<720)
    		report.setTextSize(16);
    	else if(H<800&&W<400)
    		report.setTextSize(15);
		// The placeholder is used both when the photo URI is empty and when loading fails; decoded
		// images stay in the memory cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageForEmptyUri(R.drawable.nochannelimg)
		.showImageOnFail(R.drawable.nochannelimg)
		.build();
		ImageLoader.getInstance().displayImage(newStudent.getZp(), newstudent_userimg, options);
		tzsbh_text.setText(newStudent.getTzsbh());
		xsxh_text.setText(newStudent.getXh());
		xsxy_text.setText(newStudent.getYx());
		xszy_text.setText(newStudent.getZy());
		xsqs_text.setText(newStudent.getQs());
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a user of type 2, or one whose yxsq flag is the string "1", may report;
				// anyone else gets a toast and no request is sent.
				if(appContext.getLoginUser().getUser_type()!=2&&!"1".equals(appContext.getLoginUser().getYxsq())){
					Toast.makeText(appContext, "你没有该权限", Toast.LENGTH_SHORT).show();
					return;
				}
				// Created inside onClick on the main thread, so handleMessage runs there and may
				// touch views and finish the activity.
				final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Codes from updateReportState: 1 success, 0 already reported, -1 server
						// error; any other value shows nothing.
						switch(msg.what){
						case 1:
							Toast.makeText(appContext, "报到成功 ", Toast.LENGTH_SHORT).show();
							// NewStudentSearch reloads page 1 when it gets RESULT_OK for its
							// request code.
							setResult(RESULT_OK);
							finish();
							break;
						case 0:
							Toast.makeText(appContext, "报到失败 该学生已经报到", Toast.LENGTH_SHORT).show();
							break;
						case -1:
							Toast.makeText(appContext, "报到失败 服务器发生错误", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				};
				// The network call runs off the main thread; only the int result goes back, as
				// msg.what.
				new Thread(){
					public void run() {
						Message msg = handler.obtainMessage();
						User user = appContext.getLoginUser();
						// Sends the notice number, the user's type and id and the student number;
						// the returned int is used unchanged as the message code.
						msg.what = API.updateReportState(appContext, newStudent.getTzsbh(),
								user.getUser_type(), user.getId(), newStudent.getXh());
						handler.sendMessage(msg);
					};
				}.start();
			}
		});
	}
}
