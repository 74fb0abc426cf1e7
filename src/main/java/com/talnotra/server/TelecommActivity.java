/*
 * Entry screen for the telecom service: its two buttons open the purchase flow and the number-only
 * flow. On creation it fetches brands, plans and unsold numbers in the background into DataHelper,
 * the same singleton the flow activities use, and clears that data in onDestroy.
 */
package com.talnotra.server;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.talnotra.sais.R;
import com.talnotra.utils.HttpUtil;

public class TelecommActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dxsy);
		
		//购机按钮
		findViewById(R.id.btn_gouji).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TelecommActivity.this, GoujiActivity.class));
			}
		});
		
		//选号按钮
		findViewById(R.id.btn_num).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TelecommActivity.this, XuanhaoActivity.class));
			}
		});
		
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... arg0) {
				//下载品牌列表
				DataHelper.instance().parseSuits(HttpUtil.getRequest("http://203.0.113.10/edu/suit/getList", null));
				//下载套餐列表
				DataHelper.instance().parseTaocan(HttpUtil.getRequest("http://203.0.113.10/edu/telSuit/getList", null));
				//下载号码列表
				DataHelper.instance().parseTelNums(HttpUtil.getRequest("http://203.0.113.10/edu/tel/getNotSoldList", null));
				// The three requests run one after another on one background thread, and nothing
				// waits for them, so a tap may open a flow before the lists are parsed.
				return null;
			}
			
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears DataHelper after super.onDestroy, dropping the data shared with the flow screens.
		DataHelper.instance().onDestroy();
	}
}
