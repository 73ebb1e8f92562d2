/*
 * Shows one news page in a WebView, loading the URL from the NEWS_URL extra with JavaScript on and
 * cached content preferred over the network. A later intent to the same instance loads its new URL
 * into the same view. Both the action-bar back button and the back key start MainActivity and
 * close this screen.
 */
package cn.ralvirel.yggk.main.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.ralvirel.yggk.MainActivity;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.BaseActivity;

public class PushNewsDetailWebActivity extends BaseActivity{

	public static final String NEWS_URL = "news_url";
	private String newsUrl;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are looked up after super.onCreate, so the layout from initUI must be in place by
		// then.
		Button backbutton=(Button)findViewById(R.id.back_button_in_actionbar);

		newsUrl = getIntent().getStringExtra(NEWS_URL);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PushNewsDetailWebActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.news_detail_webview);
		
		WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // A cached copy is served whenever one exists, even if it is stale; the network is used
        // only on a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
		
		webView.loadUrl(newsUrl);
	}
	
	@Override
	protected void initUI() {
		setContentView(R.layout.activity_news_push);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		newsUrl = intent.getStringExtra(NEWS_URL);
		webView.loadUrl(newsUrl);
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
}
