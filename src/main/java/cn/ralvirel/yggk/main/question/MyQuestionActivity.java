/*
 * Shows the user's own questions in a WebView. A top RadioGroup switches between the answered list
 * and the unanswered list, which is the same page with type=0, and a button opens
 * NewQuestionActivity. initUI finds the views and configures the WebView. onCreate then wires the
 * button and loads the answered list, so it relies on super.onCreate having already run initUI.
 * The back key steps back through web history only on question detail pages.
 */
package cn.ralvirel.yggk.main.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import cn.ralvirel.yggk.MyWebChromeClient;
import cn.ralvirel.yggk.MyWebViewClient;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.BaseActivity;

import java.util.Locale;

public class MyQuestionActivity extends BaseActivity implements
		OnCheckedChangeListener {
	// 已回答的问题的URL
	private static final String ANSWERED_URL = "http://school-portal.example/gkapp/myask";
	// 未回答的问题的URL
	private static final String UNANSWERED_URL = "http://school-portal.example/gkapp/myask?type=0";
	/**
	 * 顶部按钮，已回答、未回答
	 */
	private RadioGroup mRadioGroup;
	/**
	 * Driven by MyWebChromeClient while pages load.
	 */
	private ProgressBar mProgressBar;
	private WebView webView;
	private Button newQuestion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		newQuestion = (Button) findViewById(R.id.new_question_button_question_my);
		newQuestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyQuestionActivity.this,
						NewQuestionActivity.class);
				startActivity(intent);
			}
		});

		// 第一次加载应为已回答的问题
		webView.loadUrl(ANSWERED_URL);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_my_question);
		mProgressBar = (ProgressBar) findViewById(R.id.processbar_my_question_activity);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_button_my_question_activity);
		mRadioGroup.setOnCheckedChangeListener(this);
		webView = (WebView) findViewById(R.id.my_question_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With LOAD_NO_CACHE, each load or tab switch fetches the list from the server rather than
		// from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new MyWebChromeClient(mProgressBar));
		webView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves the current page unchanged, including -1, which RadioGroup passes
		// when the selection is cleared.
		switch (checkedId) {
		case R.id.answered_radio_button_my_question_activity:
			webView.loadUrl(ANSWERED_URL);
			break;
		case R.id.unanswered_radio_button_my_question_activity:
			webView.loadUrl(UNANSWERED_URL);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCoda, KeyEvent event) {
		if (keyCoda == KeyEvent.KEYCODE_BACK) {
			// Lowercased with Locale.ENGLISH so the match ignores case whatever the device locale;
			// for example ".../AskDetail?id=5" becomes ".../askdetail?id=5" and matches.
			String  url = webView.getUrl().toLowerCase(Locale.ENGLISH);
			// Only detail pages ("askview" or "askdetail") that have history step back inside the
			// WebView. On a list page, or with no history, the key falls through to the default
			// handling.
			if(url.indexOf("askview") != -1 || url.indexOf("askdetail") != -1) {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}				
			}
		}
		return super.onKeyDown(keyCoda, event);
	}
}
