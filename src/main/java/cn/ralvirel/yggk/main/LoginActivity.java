/*
 * Shows the app's web login page in a WebView with JavaScript on and caching off, with page-load
 * progress passed through MyWebChromeClient to the progress bar.
 */
package cn.ralvirel.yggk.main;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ralvirel.yggk.MyWebChromeClient;
import cn.ralvirel.yggk.MyWebViewClient;
import cn.ralvirel.yggk.R;

public class LoginActivity extends BaseActivity {
	
	private static final String LOGIN_PATH = "https://web.exam-portal.example/account/applogin";
	
	/*显示登录进度*/
	private ProgressBar mProgressBar;
	/*WebView*/
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// webView must already be set by initUI by the time super.onCreate returns, or there is no
		// view to load into.
		webView.loadUrl(LOGIN_PATH);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_login);
		webView = (WebView) findViewById(R.id.webview_login_activity);
		mProgressBar = (ProgressBar) findViewById(R.id.processbar_login_activity);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new MyWebChromeClient(mProgressBar));
		webView.setWebViewClient(new MyWebViewClient());
	}
	
}
