package com.weldavel.game321sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The recharge page's WebView, named by the recharge dialog's layout.
 */
public class TopupWebView extends WebView {

	public TopupWebView(Context context) {
		super(context);
	}

	public TopupWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
