/*
 * Shows a YouTube channel's video list in a WebView, using the channelId and title extras from the
 * launching intent. A progress HUD is shown before loading and dismissed when a page finishes,
 * when loading throws, or on back. Links that are followed open inside the same WebView.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvodex.constant.SVProgressHUD;

public class Webview extends Activity {
	private WebView browser;
	private String ChannelId;
	private String strTitle;
	TextView txtTitle;
	LinearLayout lvback;
	String strYoutubeChannelUrl = "https://www.youtube.com/channel/";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_layout);
		// A restored instance closes at once; only a fresh launch with extras sets the channel and
		// title.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				finish();
			} else {
				ChannelId = extras.getString("channelId");
				strTitle = extras.getString("title");
			}
		} else {
			finish();
		}
		txtTitle = (TextView) findViewById(R.id.txtWebTitle);
		lvback = (LinearLayout) findViewById(R.id.layoutWebLeft);
		browser = (WebView) findViewById(R.id.webView1);
		txtTitle.setText(strTitle);
		lvback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		try {
			SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
			browser.setWebViewClient(new MyBrowser());
			browser.getSettings().setLoadsImagesAutomatically(true);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			browser.loadUrl(strYoutubeChannelUrl.concat(ChannelId).concat("/videos"));
		} catch (Exception e) {
			// finish() does not stop onCreate, so a missing channelId still reaches concat, which
			// throws, and this catch hides the HUD and closes.
			SVProgressHUD.dismiss(getApplicationContext());
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// Loading is stopped before the view is destroyed, and the HUD is dismissed in case no
		// page ever finished.
		browser.stopLoading();
		browser.destroy();
		SVProgressHUD.dismiss(getApplicationContext());
		finish();
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the URL itself and returns true so that navigation stays in this WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			SVProgressHUD.dismiss(getApplicationContext());
		}
	}

}
