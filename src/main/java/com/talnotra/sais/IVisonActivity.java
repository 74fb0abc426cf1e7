/*
 * Shows a menu screen titled "购机选号" with three buttons and a back image in the title bar. One
 * click listener handles all four views by id. The back image finishes the activity, one button
 * opens TelecommActivity, and the other two open JDTWebActivity with a title and page address.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.server.JDTWebActivity;
import com.talnotra.server.TelecommActivity;

public class IVisonActivity extends Activity{
	
	TextView titleText;
	ImageView titleleftImage;
	
	Button button;

	/**
	 * Shared by the back image and the three buttons; any other id falls through to default and is
	 * ignored.
	 */
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.slidingmenu_menu_copy:
				finish();
				break;
			case R.id.btn_yw_dx:
				startActivity(new Intent(IVisonActivity.this,TelecommActivity.class));
				break;
			case R.id.btn_yw_lt_gouji:
				Intent intent_lt=new Intent(IVisonActivity.this, JDTWebActivity.class);
				// The title comes from a string resource and the address is fixed; both travel as
				// the KEY_TITLE and KEY_URL extras.
				Bundle bundle=new Bundle();
				bundle.putString("KEY_TITLE", getString(R.string.title_lt_gouji));
				bundle.putString("KEY_URL", "https://portal.example/2014/yxgj.php");
				intent_lt.putExtras(bundle);
				startActivity(intent_lt);
				break;
			case R.id.btn_yw_lt_xuanhao:
				Intent intent=new Intent(IVisonActivity.this, JDTWebActivity.class);
				Bundle bundle_xuanhao=new Bundle();
				bundle_xuanhao.putString("KEY_TITLE", getString(R.string.title_lt_xuanhao));
				bundle_xuanhao.putString("KEY_URL", "https://portal.example/2014/yxxh.php");
				intent.putExtras(bundle_xuanhao);
				startActivity(intent);	
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yw_sy);
		//切换动画
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		findViewById(R.id.btn_yw_dx).setOnClickListener(mClickListener);
		findViewById(R.id.btn_yw_lt_gouji).setOnClickListener(mClickListener);
		findViewById(R.id.btn_yw_lt_xuanhao).setOnClickListener(mClickListener);
		
		titleText=(TextView)findViewById(R.id.main_textView);
		titleText.setText("购机选号");
		titleleftImage = (ImageView)findViewById(R.id.slidingmenu_menu_copy);
		titleleftImage.setImageResource(R.drawable.greyback);
		titleleftImage.setOnClickListener(mClickListener);
		// Hides the right title image.
		findViewById(R.id.main_imageview_copy).setVisibility(View.GONE);
	}

}
