/*
 * A bare WebView with JavaScript enabled fills the whole screen. The default WebViewClient keeps
 * navigation inside it instead of passing links to another app.
 */
package com.melsanex.wysq;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an outside page (extra "contentUri"); its links open inside it, and back walks the page
 * history before closing the screen.
 */
public class OutWebActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("contentUri"));
	}

	@Override
	public void onBackPressed() {
		// With no history left, the default back finishes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
