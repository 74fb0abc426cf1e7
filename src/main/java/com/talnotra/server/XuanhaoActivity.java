/*
 * Runs the number-only selection flow on the same pattern as the purchase flow, but with three
 * panels: personal info, the recommendation panel and the number picker. A stored selection flag
 * decides at creation whether to start at personal info or show a finished view filled from the
 * server. The proxies call the public step methods, which swap panels, set the title and update
 * state, and onBackPressed uses state to step back. Registration, the number check and the final
 * submit report failure by a boolean and a toast sent through the handler.
 */
package com.talnotra.server;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotra.sais.R;
import com.talnotra.server.ui.PersonalInfoProxy2;
import com.talnotra.server.ui.SelectNumProxy2;
import com.talnotra.server.ui.TuijianProxy2;
import com.talnotra.utils.HttpUtil;

import java.net.URLEncoder;

public class XuanhaoActivity extends Activity {
	
	private static final int NUM_USED = 1;
	private static final int REGIST_FAIL = 2;
	private static final int YUYUE_FAIL = 3;
	private TextView mTitle;
	/**
	 * PERSONAL, INIT and END have no case in onBackPressed, so back closes the activity from them.
	 */
	private XuanhaoEnum state = XuanhaoEnum.INIT;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case NUM_USED:
				Toast.makeText(XuanhaoActivity.this, R.string.wd_num_fail, Toast.LENGTH_SHORT).show();
				break;
			case REGIST_FAIL:
				Toast.makeText(XuanhaoActivity.this, R.string.wd_regist_fail, Toast.LENGTH_SHORT).show();
				break;
			case YUYUE_FAIL:
				Toast.makeText(XuanhaoActivity.this, R.string.wd_yuyue_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private PersonalInfoProxy2 personalProxy;
	private SelectNumProxy2 selectNumProxy;
	private TuijianProxy2 tuijianProxy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xuanhao);
		
		mTitle = (TextView)findViewById(R.id.jdt_title_bar_title);
		mTitle.setText(R.string.title_personal_info);
		View leftBtn = findViewById(R.id.jdt_title_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		personalProxy = new PersonalInfoProxy2(this);
		selectNumProxy = new SelectNumProxy2(this);
		tuijianProxy = new TuijianProxy2(this);
		
		personalProxy.hideView();
		selectNumProxy.hideView();
		tuijianProxy.hideView();
		
		// finishGouji sets this flag after a successful submit, so later launches open the
		// finished view.
		if(Constants.Config.getXuanhaoFlag(this)){
			//已选号
			state = XuanhaoEnum.END;
			mTitle.setText(R.string.title_gouji);
			new AsyncTask<Object, Object, String>(){
				@Override
				protected String doInBackground(Object... arg0) {
					// restoreInfo runs first so getUserID returns the saved ID; this state query
					// uses getRequest, where the purchase flow uses postRequest.
					Constants.Config.restoreInfo(XuanhaoActivity.this, DataHelper.instance());
					return HttpUtil.getRequest(String.format("http://203.0.113.10/edu/student/getState?studentId=%1$s", 
							DataHelper.instance().getUserID()), null);
				}
				
				@Override
				protected void onPostExecute(String result) {
					//已选号界面
					tuijianProxy.showFinishView(result);
				}
				
			}.execute();
		}else{
			//个人信息界面
			personalProxy.showView();
		}
	}
	
	//用户注册
	public boolean doRegister(JDTUser user){
		boolean success = true;
		try{
			String ret = HttpUtil.getRequest(String.format(
					"http://203.0.113.10/edu/student/add?data=%1$s", 
					URLEncoder.encode(user.toJsonString(), "UTF-8")), null);
			// An empty, "FAIL" or "fail" reply means failure; any other reply is stored as the
			// user ID together with the user. Exceptions give the same toast.
			if(ret.isEmpty() || "FAIL".equals(ret) || "fail".equals(ret)){
				success = false;
				mHandler.sendEmptyMessage(REGIST_FAIL);
			}else{
				DataHelper.instance().setUserID(ret);
				DataHelper.instance().setUser(user);
			}
		}catch(Exception e){
			success = false;
			mHandler.sendEmptyMessage(REGIST_FAIL);
		}
		
		return success;
	}
	
	@Override
	public void onBackPressed() {
		switch(state){
		case SELECT_NUM:
			cancelSelectNum();
			break;
		case YUYUE:
			tuijianPre();
			break;
		default:
			super.onBackPressed();
		}
	}
	
	//判断该号码是否可用
	public boolean checkNum(String telNum){
		boolean success = true;
		String ret = HttpUtil.getRequest(String.format(
				"http://203.0.113.10/edu/tel/checkSold?telNo=%1$s", 
				telNum), null);
		// An empty reply counts as sold. Example: "false" returns true; "TRUE" or "" returns false
		// and shows the number-used toast.
		if(ret.isEmpty() || "TRUE".equals(ret.toUpperCase())){
			mHandler.sendEmptyMessage(NUM_USED);
			success = false;
		}
		return success;
	}
	
	//最后选择后提交
	public boolean finishGouji(String userId, String num){
		boolean success = true;
		String ret = HttpUtil.getRequest(String.format(
				"http://203.0.113.10/edu/student/selectedNumber?studentId=%1$s&telNo=%2$s",
				userId,
				num), null);
		// Success needs "true" in any letter case; it stores the selection flag and saves the user
		// ID and number with empty plan and suit values.
		if("TRUE".equals(ret.toUpperCase())){
			Constants.Config.setXuanhaoFlag(XuanhaoActivity.this);
			Constants.Config.saveInfo(XuanhaoActivity.this, userId, "", "", num);
			state = XuanhaoEnum.END;
		}else{
			success = false;
			mHandler.sendEmptyMessage(YUYUE_FAIL);
		}
		return success;
	}
	
	public void tj2SearchNum(){
		tuijianProxy.hideView();
		selectNumProxy.showView();
		mTitle.setText(R.string.title_select_num);
		state = XuanhaoEnum.SELECT_NUM;
	}
	
	public void selectNum(String selectedNum){
		DataHelper.instance().setSelectNum(selectedNum);
		selectNumProxy.hideView();
		tuijianProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = XuanhaoEnum.YUYUE;
	}
	
	public void cancelSelectNum(){
		selectNumProxy.hideView();
		tuijianProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = XuanhaoEnum.YUYUE;
	}
	
	/**
	 * From YUYUE, back goes straight to personal info because this flow has no phone step.
	 */
	public void tuijianPre(){
		tuijianProxy.hideView();
		personalProxy.showView();
		mTitle.setText(R.string.title_personal_info);
		state = XuanhaoEnum.PERSONAL;
	}
	
	/**
	 * Skips the phone step and moves straight to the recommendation panel in YUYUE.
	 */
	public void registNext(){
		personalProxy.hideView();
		tuijianProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = XuanhaoEnum.YUYUE;
	}
	
	public void registPre(){
		// finish() only schedules the close, so the state reset after it still takes effect.
		finish();
		state = XuanhaoEnum.INIT;
	}
}
