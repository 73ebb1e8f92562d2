/*
 * Shows the question-and-answer page in a WebView with JavaScript and the app cache turned on.
 * Each link opened in the page loads back into the same WebView and makes the action-bar back
 * button visible. That button steps back through the WebView history, and it is hidden again once
 * the start URL finishes loading. canGoBack and goBack let code outside the fragment use that
 * history.
 */
package cn.ralvirel.yggk.main.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.main.BaseFragment;

public class QuestionFragment extends BaseFragment {
    private WebView webView;
    private Button backbutton;
    private TextView titleTextView;

    private final static String URL = "http://qa.portal.example/app/askschool";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_question, container,
                false);
        webView = (WebView) rootview.findViewById(R.id.question_webview);
        backbutton = (Button)rootview.findViewById(R.id.back_button_in_actionbar);
        backbutton.setVisibility(View.INVISIBLE);
        titleTextView = (TextView)rootview.findViewById(R.id.title_textview_actionbar);
        titleTextView.setText("答疑");
        initWebClient();
        // initWebClient runs first so that the first page already uses the custom clients and
        // settings.
        webView.loadUrl(URL);
        return rootview;
    }
    
    public boolean canGoBack(){
        return webView.canGoBack();
    }
    
    public void goBack(){
        webView.goBack();
    }

    private void initWebClient() {
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        WebSettings settiongs = webView.getSettings();
        settiongs.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses cached content only while it is still valid and otherwise fetches from
        // the network.
        settiongs.setCacheMode(WebSettings.LOAD_DEFAULT);
        settiongs.setJavaScriptEnabled(true);
        settiongs.setDefaultTextEncodingName("UTF-8");
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this view and returning true keeps navigation inside the fragment
            // instead of handing it to another app.
            view.loadUrl(url);
            backbutton.setVisibility(View.VISIBLE);
            // Each followed link installs a new listener in place of the old one; it goes back
            // only when history exists.
            backbutton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
       
                    if(canGoBack()){
                        goBack();
                    }
                }
            });
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only an exact string match with URL hides the button, so any page reached under a
            // different address keeps it visible.
            if(url.equals(URL)){
               if(backbutton.getVisibility() != View.INVISIBLE){
                   backbutton.setVisibility(View.INVISIBLE);
               }
            }
        }

    }
}
