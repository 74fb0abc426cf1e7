/*
 * Shows a web page in a JDTWebView under a title bar, taking the URL, title and orientation from
 * intent extras. Back presses, from the key or the title button, first step back through page
 * history and close the activity only when none is left. The lifecycle overrides pause, resume and
 * release the web view along with the activity.
 */
package com.talnotra.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talnotra.sais.R;
import com.talnotra.server.ui.JDTWebView;

public class JDTWebActivity extends Activity {
	
	private JDTWebView mWebView = null;
	
	/**
	 * Used only when the activity starts without extras; when extras exist, a missing or empty
	 * KEY_URL closes the activity.
	 */
	String mUrl = "https://portal.example/2014/yxxh.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "";
		Intent intent = getIntent();
        if(intent != null){
            Bundle args = getIntent().getExtras();
            if(args != null){
            	mUrl = args.getString("KEY_URL");
            	if(TextUtils.isEmpty(mUrl)){
            		finish();
            		return;
            	}
            	
            	title = args.getString("KEY_TITLE");
				if(TextUtils.isEmpty(title)){
					title = "";
				}
				
				// getBoolean gives false for an absent key, so portrait is the default whenever
				// extras exist.
				boolean isLandscape = args.getBoolean("KEY_IS_LANDSCAPE");
				if(isLandscape){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
            }
        }
		setContentView(R.layout.layout_webview);
		((TextView)findViewById(R.id.jdt_title_bar_title)).setText(title);
		View leftBtn = findViewById(R.id.jdt_title_btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mWebView = (JDTWebView)findViewById(R.id.webview);
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setAppCacheEnabled(true);
        // 1024 * 1024 * 5 = 5,242,880 bytes of app cache; LOAD_CACHE_ELSE_NETWORK serves any
        // cached copy, even a stale one, and uses the network only on a miss.
        ws.setAppCacheMaxSize(1024 * 1024 * 5);
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setBuiltInZoomControls(true);
        
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        
        mWebView.loadUrl(mUrl);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consume = false;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				consume = true;
				break;
			default:
				consume = false;
				break;
			}
		}
		// Only back key-down is consumed; every other event, including the back key-up, goes to
		// the default dispatch.
		return consume || super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(mWebView != null){
			mWebView.onResume();
		}
	}
	
	@Override
	protected void onStop() {
		if(mWebView != null){
			mWebView.onPause();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the web view before super.onDestroy; nulling the field makes the later null
		// checks skip it.
		if(mWebView != null){
	    	mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
	    }
		super.onDestroy();
	}
	
	/**
	 * Returns true only when an active network exists and is in the CONNECTED state.
	 */
	private boolean isConnectedNetwork(Context context){
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if(null != info && NetworkInfo.State.CONNECTED == info.getState()){
			return true;
		}
		return false;
	}
}
