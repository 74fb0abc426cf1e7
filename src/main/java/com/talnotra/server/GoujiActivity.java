/*
 * Runs a multi-step phone purchase flow inside one activity: five proxy objects each own a panel,
 * only one panel is shown at a time, and the state field records which step is active. A stored
 * purchase flag decides at creation whether to start at personal info or jump to a finished view
 * filled from the server. The proxies call the public step methods, which swap panels, set the
 * title and update state, and onBackPressed reads state to pick the reverse step. The network
 * methods report failure both by their boolean result and by a toast sent through the handler.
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
import com.talnotra.server.ui.PersonalInfoProxy;
import com.talnotra.server.ui.SelectNumProxy;
import com.talnotra.server.ui.SelectPhoneProxy;
import com.talnotra.server.ui.SelectTCProxy;
import com.talnotra.server.ui.TuijianProxy;
import com.talnotra.utils.HttpUtil;

import java.net.URLEncoder;

public class GoujiActivity extends Activity {
	
	/**
	 * Message codes for mHandler; each one selects a single failure toast.
	 */
	private static final int NUM_USED = 1;
	private static final int REGIST_FAIL = 2;
	private static final int YUYUE_FAIL = 3;
	private TextView mTitle;
	/**
	 * Current step; onBackPressed switches on it, so every step method must set it to match the
	 * panel it shows.
	 */
	private GoujiStateEnum state = GoujiStateEnum.INIT; 
	
	/**
	 * Created during construction on the main thread, so the toasts for these codes are shown
	 * there even when a network method sends the code from another thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case NUM_USED:
				Toast.makeText(GoujiActivity.this, R.string.wd_num_fail, Toast.LENGTH_SHORT).show();
				break;
			case REGIST_FAIL:
				Toast.makeText(GoujiActivity.this, R.string.wd_regist_fail, Toast.LENGTH_SHORT).show();
				break;
			case YUYUE_FAIL:
				Toast.makeText(GoujiActivity.this, R.string.wd_yuyue_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private PersonalInfoProxy personalProxy;
	private SelectPhoneProxy selectPhoneProxy;
	private SelectNumProxy selectNumProxy;
	private SelectTCProxy selectTCProxy;
	private TuijianProxy tuijianProxy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gouji);
		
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
		
		personalProxy = new PersonalInfoProxy(this);
		selectPhoneProxy = new SelectPhoneProxy(this);
		selectNumProxy = new SelectNumProxy(this);
		selectTCProxy = new SelectTCProxy(this);
		tuijianProxy = new TuijianProxy(this);
		
		// All panels start hidden so that the branch below shows exactly one.
		personalProxy.hideView();
		selectPhoneProxy.hideView();
		selectNumProxy.hideView();
		selectTCProxy.hideView();
		tuijianProxy.hideView();
		
		if(Constants.Config.getGoujiFlag(GoujiActivity.this)){
			//已购机
			new AsyncTask<Object, Object, String>(){
				@Override
				protected String doInBackground(Object... arg0) {
					// Reloads the saved data into DataHelper first, because getUserID supplies the
					// studentId for the state query.
					Constants.Config.restoreInfo(GoujiActivity.this, DataHelper.instance());
					return HttpUtil.postRequest(String.format("http://203.0.113.10/edu/student/getState?studentId=%1$s", 
							DataHelper.instance().getUserID()), null);
				}
				
				// Runs on the main thread, where the finish view is filled with the raw server
				// reply.
				@Override
				protected void onPostExecute(String result) {
					//已购机界面
					tuijianProxy.showFinishView(result);
				}
				
			}.execute();
			
			mTitle.setText(R.string.title_gouji);
			// END has no case in onBackPressed, so back closes the activity from the finished
			// view.
			state = GoujiStateEnum.END;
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
			// An empty, "FAIL" or "fail" reply means failure; any other reply is kept as the new
			// user's ID. Any exception, including one from URL encoding, is reported the same way.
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
		// PHONE goes back to personal info, YUYUE to phone choice, and both pickers return to
		// YUYUE; PERSONAL, INIT and END fall through and close the activity.
		switch(state){
		case PHONE:
			selectPhonePre();
			break;
		case YUYUE:
			tuijianPre();
			break;
		case SELECT_NUM:
			cancelSelectNum();
			break;
		case SELECT_TC:
			cancelSelectTC();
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
		// An empty reply counts as sold, so the number is usable only for a non-empty reply other
		// than "true" in any case. Example: "false" returns true; "True" or "" returns false.
		if(ret.isEmpty() || "TRUE".equals(ret.toUpperCase())){
			mHandler.sendEmptyMessage(NUM_USED);
			success = false;
		}
		return success;
	}
	
	//最后选择后提交
	public boolean finishGouji(String userId, String num, String tc, JDTSuit suit){
		boolean success = true;
		try{
			String ret = HttpUtil.getRequest(String.format(
					"http://203.0.113.10/edu/student/selectedPhoneSuit?studentId=%1$s&suitId=%2$s&telSuit=%3$s&telNo=%4$s&color=%5$s",
					userId,
					suit.get_id(),
					tc,
					num,
					URLEncoder.encode(suit.getSelectedColor(), "UTF-8")), null);
			
			// Only "true" in any letter case succeeds; then the purchase flag and the choices are
			// stored, so the next onCreate opens the finished view.
			if("TRUE".equals(ret.toUpperCase())){
				Constants.Config.setGoujiFlag(GoujiActivity.this);
				Constants.Config.saveInfo(GoujiActivity.this, userId, tc, suit.get_id(), num);
				state = GoujiStateEnum.END;
			}else{
				success = false;
				mHandler.sendEmptyMessage(YUYUE_FAIL);
			}
		}catch(Exception e){
			// An exception returns false without posting a toast.
			success = false;
		}
		return success;
	}
	
	public void tj2SelectTC(){
		tuijianProxy.hideView();
		selectTCProxy.showView();
		mTitle.setText(R.string.title_select_suit);
		state = GoujiStateEnum.SELECT_TC;
	}
	
	/**
	 * Stores the chosen plan ID in DataHelper and returns to the recommendation panel;
	 * cancelSelectTC does the same without storing anything.
	 */
	public void selectTC(String tcId){
		DataHelper.instance().setSelectTC(tcId);
		selectTCProxy.hideView();
		tuijianProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = GoujiStateEnum.YUYUE;
	}
	
	public void cancelSelectTC(){
		selectTCProxy.hideView();
		tuijianProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = GoujiStateEnum.YUYUE;
	}
	
	public void tj2SearchNum(){
		tuijianProxy.hideView();
		selectNumProxy.showView();
		mTitle.setText(R.string.title_select_num);
		state = GoujiStateEnum.SELECT_NUM;
	}
	
	public void selectNum(String selectedNum){
		DataHelper.instance().setSelectNum(selectedNum);
		selectNumProxy.hideView();
		tuijianProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = GoujiStateEnum.YUYUE;
	}
	
	public void cancelSelectNum(){
		selectNumProxy.hideView();
		tuijianProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = GoujiStateEnum.YUYUE;
	}
	
	/**
	 * Leaves the title as it is; the phone step shares title_gouji with the recommendation step.
	 */
	public void tuijianPre(){
		tuijianProxy.hideView();
		selectPhoneProxy.showView();
		state = GoujiStateEnum.PHONE;
	}
	
	public void selectPhoneNext(){
		selectPhoneProxy.hideView();
		tuijianProxy.showView();
		state = GoujiStateEnum.YUYUE;
	}
	
	public void selectPhonePre(){
		selectPhoneProxy.hideView();
		personalProxy.showView();
		mTitle.setText(R.string.title_personal_info);
		state = GoujiStateEnum.PERSONAL;
	}
	
	public void registNext(){
		personalProxy.hideView();
		selectPhoneProxy.showView();
		mTitle.setText(R.string.title_gouji);
		state = GoujiStateEnum.PHONE;
	}
	
	public void registPre(){
		// finish() only schedules the close, so resetting state afterwards still takes effect.
		finish();
		state = GoujiStateEnum.INIT;
	}
}
