package com.calsaza.nativeproject;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "url" extra full screen. "disableTitle" hides the title bar and
 * "disableBackButton" keeps the page open on the back key.
 */
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("disableTitle", false))
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = createWebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (!getIntent().getBooleanExtra("disableBackButton", false))
			super.onBackPressed();
	}

	public static WebView createWebView(Activity activity) {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		return webView;
	}
}
