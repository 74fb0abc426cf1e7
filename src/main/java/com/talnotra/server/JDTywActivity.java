/*
 * Shows the layout_yw_sy screen, whose btn_yw_dx button opens TelecommActivity; nothing else is
 * handled here.
 */
package com.talnotra.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnotra.sais.R;

public class JDTywActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yw_sy);
		
		findViewById(R.id.btn_yw_dx).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(JDTywActivity.this, TelecommActivity.class));
			}
		});
	}
}
