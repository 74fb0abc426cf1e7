/*
 * Full-screen web page opened from an Intent: the title bar text and the page address both come
 * from extras, and JavaScript is enabled. The hardware back key walks back through the page
 * history before it closes the activity.
 */
package com.talnotra.sais;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the page named by the "url" extra under a title bar with the "title" extra and a back image.
 */
public class WebChannel extends Activity {

	/**
	 * Held in a field because onKeyDown needs it to move through the page history.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webchannel);
		((TextView) findViewById(R.id.main_textView)).setText(getIntent().getStringExtra("title"));
		ImageView back = (ImageView) findViewById(R.id.slidingmenu_menu_copy);
		back.setImageResource(R.drawable.greyback);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webchannel_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the page has history, back goes one page back and consumes the key; with no history,
		// the default handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
