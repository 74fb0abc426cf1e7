/*
 * WebView subclass with only the two-argument constructor, which is the one the layout inflater
 * calls for an XML tag.
 */
package com.talnotra.server.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of layout_webview, inflated from XML.
 */
public class JDTWebView extends WebView {

	public JDTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
