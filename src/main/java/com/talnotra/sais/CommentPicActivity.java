/*
 * Shows a fixed screen with a titled top bar, where the right icon is hidden and the back arrow
 * closes the screen.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommentPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_comment_pic);
		super.onCreate(savedInstanceState);
		ImageView leftimg=(ImageView)findViewById(R.id.slidingmenu_menu_copy);
		ImageView heightimg=(ImageView)findViewById(R.id.main_imageview_copy);
		// This uses the same top bar view ids as the list screen, so only the left back arrow
		// stays visible.
		heightimg.setVisibility(View.GONE);
		TextView title=(TextView)findViewById(R.id.main_textView);
		title.setText("示例平台");
		leftimg.setImageResource(R.drawable.greyback);
		leftimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
