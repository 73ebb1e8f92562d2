/*
 * Lets the user edit account data in a WebView that shows either the basic-info page or the
 * password page, switched by a radio group. The basic-info page loads first in onCreate. Each tab
 * change calls loadUrl again, and with caching off every switch fetches the page anew, with
 * progress shown through MyWebChromeClient.
 */
package cn.ralvirel.yggk.main;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import cn.ralvirel.yggk.MyWebChromeClient;
import cn.ralvirel.yggk.MyWebViewClient;
import cn.ralvirel.yggk.R;

public class UpdateUserInfoActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/*基础信息 路径*/
	private static final String BASE_URL = "http://web.exam-portal.example/gkapp/userinfo";
	/*密码修改 路径*/
	private static final String PWD_URL = "https://web.exam-portal.example/gkapp/apprepwd";
	
	/*显示加载进度*/
	private ProgressBar mProgressBar;
	/*WebView*/
	private WebView webView;
	/*切换基础信息和密码修改*/
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改资料");
		// webView must already be set by initUI by the time super.onCreate returns.
		webView.loadUrl(BASE_URL);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_update_user_info);

		mProgressBar = (ProgressBar) findViewById(R.id.processbar_update_user_info_activity);

		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group_button_update_user_info_activity);
		mRadioGroup.setOnCheckedChangeListener(this);

		webView = (WebView) findViewById(R.id.update_user_info_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new MyWebChromeClient(mProgressBar));
		webView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checked ids other than the two buttons leave the current page in place.
		switch (checkedId) {
		case R.id.base_radio_button_update_user_info_activity:
			webView.loadUrl(BASE_URL);
			break;

		case R.id.pwd_radio_button_update_user_info_activity:
			webView.loadUrl(PWD_URL);
			break;

		default:
			break;
		}
	}

}
