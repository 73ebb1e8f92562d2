/*
 * Opens the ask-a-question web page in a WebView. The page can be aimed at one school, whose code
 * arrives as the SCHOOL_ID extra; GxxxBodyActivity sends it. initUI builds the WebView before
 * onCreate adds the query string and loads the page.
 */
package cn.ralvirel.yggk.main.question;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ralvirel.yggk.MyWebChromeClient;
import cn.ralvirel.yggk.MyWebViewClient;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.BaseActivity;

/**
 *  提出问题
 */
public class NewQuestionActivity extends BaseActivity {

	/**
	 * 学校的ID
	 */
	public static final String SCHOOL_ID = "school_id";
	private ProgressBar mProgressBar;
	private WebView webView;
	/**
	 * An instance field, so the query string is appended at most once per activity instance.
	 */
	private String URL = "http://school-portal.example/gkapp/askschool";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我要咨询");

		Intent intent = getIntent();
		if (intent != null) {
			String schoolCode = intent.getStringExtra(SCHOOL_ID);
			if (schoolCode != null && !schoolCode.equals("")) {
				// For example, school code "10001" gives ".../askschool?gbcode=10001". A missing
				// or empty code keeps the bare URL.
				URL += "?gbcode=" + schoolCode;
			}
		}

		webView.loadUrl(URL);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_new_question);
		mProgressBar = (ProgressBar) findViewById(R.id.processbar_new_question_activity);
		webView = (WebView) findViewById(R.id.new_question_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new MyWebChromeClient(mProgressBar));
		webView.setWebViewClient(new MyWebViewClient());
	}

}
