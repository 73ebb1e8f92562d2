/*
 * Handles the refresh, back and forward footer buttons for one WebView, choosing the action from
 * the clicked view's id. When there is no page to move to, it shows a Toast instead.
 * QuestionHomeActivity attaches one instance to all three buttons.
 */
package cn.ralvirel.yggk.main.question;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ralvirel.yggk.R;

/**
 * WebView的底部的监听器,各个监听器大致相同，所以使用一个公共的类
 */
public class WebFooterClickListener implements OnClickListener {
	private WebView mWebView;
	private Context mContext;

	/**
	 * 
	 * @param context
	 *            所在的Activity
	 * @param webView
	 *            所处的Activity中的WebView
	 */
	public WebFooterClickListener(Context context, WebView webView) {
		// The context is used only for Toasts.
		mContext = context;
		mWebView = webView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.update_webview_question:
			Toast.makeText(mContext, "网页刷新", Toast.LENGTH_SHORT).show();
			mWebView.reload();
			break;
		case R.id.back_webview_question:
			// At the start of history canGoBack is false, so the page stays where it is and a hint
			// is shown.
			if(mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				Toast.makeText(mContext, "已经是第一页了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forward_webview_question:
			if(mWebView.canGoForward()) {
				mWebView.goForward();
			} else {
				// Same pattern for forward: with no forward history, the page stays and a hint is
				// shown.
				Toast.makeText(mContext, "已经是最后一页", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
