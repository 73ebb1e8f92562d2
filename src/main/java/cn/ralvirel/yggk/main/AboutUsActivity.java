/*
 * Shows a fixed web page inside the app, under the title bar supplied by BaseActivity.
 */
package cn.ralvirel.yggk.main;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralvirel.yggk.R;

public class AboutUsActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs initUI, so webView is already found before the client and
		// settings below are applied.
		super.onCreate(savedInstanceState);

		setTitle("关于我们");
		initWebClient();
		webView.loadUrl("http://d.portal.example/yggk/ad/about.html");
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_about_us);

		webView = (WebView) findViewById(R.id.aboutus_webview_about_us_activity);
	}

	private void initWebClient() {
		webView.setWebChromeClient(new WebChromeClient());
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings settiongs = webView.getSettings();
		settiongs.setAppCacheEnabled(true);
		settiongs.setCacheMode(WebSettings.LOAD_DEFAULT);
		settiongs.setJavaScriptEnabled(true);
		settiongs.setDefaultTextEncodingName("UTF-8");
	}

}
