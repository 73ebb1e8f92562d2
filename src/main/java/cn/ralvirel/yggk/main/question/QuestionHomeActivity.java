/*
 * The question-and-answer home page: a WebView showing the latest questions by default, or the
 * hottest (the same page with type=1) as chosen in a RadioGroup. One WebFooterClickListener serves
 * the refresh, forward and back footer buttons, and another button opens MyQuestionActivity. Here
 * initUI only finds the views and the WebView is configured in onCreate, which therefore needs
 * super.onCreate to have run initUI first.
 */
package cn.ralvirel.yggk.main.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 *         问答首页
 */
public class QuestionHomeActivity extends BaseActivity implements
		OnCheckedChangeListener {
	/**
	 * 最新的问题 URL路径
	 */
	private static final String LATEST_URL_PATH = "http://school-portal.example/gkapp/answer";
	/**
	 * 最热的问题 的URL
	 */
	private static final String HOT_URL_PATH = "http://school-portal.example/gkapp/answer?type=1";
	private ProgressBar mProcessBar;
	/**
	 * 最新和最热的按钮
	 */
	private RadioGroup mRadioGroup;
	/**
	 * 底部刷新、前进、后退的按钮，以及我的问题按钮
	 */
	private Button updateButton, forwardButton, backButton, myQuestionButton;
	/**
	 * WebView控件
	 */
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The clients are set before the first loadUrl, so the progress bar and link handling also
		// apply to the initial page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new MyWebChromeClient(mProcessBar));
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(LATEST_URL_PATH);

		updateButton = (Button) findViewById(R.id.update_webview_question);
		forwardButton = (Button) findViewById(R.id.forward_webview_question);
		backButton = (Button) findViewById(R.id.back_webview_question);
		myQuestionButton = (Button) findViewById(R.id.my_question_button_question_home);
		myQuestionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionHomeActivity.this,
						MyQuestionActivity.class);
				startActivity(intent);
			}
		});

		// A single instance handles all three footer buttons by switching on the id of the clicked
		// view.
		OnClickListener clickListener = new WebFooterClickListener(this,
				webView);

		updateButton.setOnClickListener(clickListener);
		forwardButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_question_home);
		webView = (WebView) findViewById(R.id.question_home_webview);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_button_question_home_activity);
		mProcessBar = (ProgressBar) findViewById(R.id.processbar_question_home_activity);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// -1 (cleared selection) and any other id fall to default and keep the current page.
		switch (checkedId) {
		case R.id.latest_radio_button_question_home_activity:
			webView.loadUrl(LATEST_URL_PATH);
			break;
		case R.id.hot_radio_button_question_home_activity:
			webView.loadUrl(HOT_URL_PATH);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCoda, KeyEvent event) {
		// Set to true only when the WebView took the back step; otherwise the default handling
		// decides the return value.
		boolean isConsomed = false;
		if(keyCoda == KeyEvent.KEYCODE_BACK) {
			String url = webView.getUrl().toLowerCase(Locale.ENGLISH);
			// Only pages whose lowercased URL contains "askview" step back in web history;
			// "askdetail" is not checked on this screen.
			if(url.indexOf("askview") != -1) {
				if(webView.canGoBack()) {
					webView.goBack();
					isConsomed = true;
				}
			}
		}
		if(!isConsomed) {
			isConsomed = super.onKeyDown(keyCoda, event);
		}
		return isConsomed;
	}
}
