/*
 * Shows one news article in a WebView, with a progress bar, a favourite button and a share button.
 * The URL, id, date and title arrive as Intent extras. Favourite state is checked through the
 * manager from BaseActivity both at start and on click, so an article already saved has its button
 * disabled and is not inserted twice. Sharing goes through OnekeyShare, and any download the page
 * starts is handed to another app through a VIEW intent.
 */
package cn.ralvirel.yggk.main.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.ralvirel.yggk.MyWebChromeClient;
import cn.ralvirel.yggk.MyWebViewClient;
import cn.ralvirel.yggk.OneKeyShareCallback;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.Favorite;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.sharesdk.onekeyshare.OnekeyShare;

@SuppressWarnings("deprecation")
public class NewsDetailWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView    webView;
    private ProgressBar mProgressBar ;
    private String newsTitle;
    private String newsUrl;
    private int    newsID;
    private String newsDate;
    // 收藏按钮
    private Button favoriteButton;
    private Button shareButton;
    public static final String NEWS_URL = "news_url";
    public static final String NEWS_ID = "news_id";
    public static final String NEWS_DATE = "news_date";
    public static final String NEWS_TITLE = "news_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        newsUrl = intent.getStringExtra(NEWS_URL);
        // A missing id defaults to 0, and that value becomes the key for the favourite lookup and
        // insert.
        newsID = intent.getIntExtra(NEWS_ID, 0);
        newsDate = intent.getStringExtra(NEWS_DATE);
        newsTitle = intent.getStringExtra(NEWS_TITLE);
        // 获取收藏按钮
        favoriteButton = (Button) findViewById(R.id.favorite_imagebutton_news_detail);
        // Disables the button at the start when this id is already stored as a favourite.
        if (getManager().hasNews(newsID)) {
            favoriteButton.setEnabled(false);
        }
        shareButton = (Button) findViewById(R.id.share_imagebutton_news_detail);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.news_detail_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even if it has expired, and goes to the
        // network only when no copy exists.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The progress bar found in initUI is handed to the chrome client.
        webView.setWebChromeClient(new MyWebChromeClient(mProgressBar));
        webView.setWebViewClient(new MyWebViewClient());
        webView.setDownloadListener(new MyDownLoadListener());
        webView.loadUrl(newsUrl);

    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_news_detail_web);
        mProgressBar = (ProgressBar) findViewById(
                R.id.processbar_new_detail_activity);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        // 响应收藏按钮
        case R.id.favorite_imagebutton_news_detail:
            showToast("收藏");
            // The "收藏" toast appears on every click, but the insert is still guarded by hasNews;
            // the button is disabled only when insertFavorite reports success, and the Favorite
            // gets an empty string as its last argument.
            if (!getManager().hasNews(newsID)) {
                Favorite favorite = new Favorite(Favorite.TYPE_NEWS, newsTitle, newsDate, newsID,
                                                 newsUrl, "");
                if (getManager().insertFavorite(favorite)) {
                    showToast("收藏成功");
                    favoriteButton.setEnabled(false);
                }
            }
            break;
        case R.id.share_imagebutton_news_detail:
            onClickShare(newsTitle,newsUrl);
            break;

        default:
            break;
        }

    }
    private void onClickShare(String title,String newsUrl) {
        OnekeyShare oks = new OnekeyShare();

        // text是分享文本，所有平台都需要这个字段
        oks.setText(title + newsUrl);
        // The share text joins title and URL with no separator, so title "A" and URL "u" give
        // "Au".
        oks.setTitle("阳光高考");
        oks.setTitleUrl(newsUrl);
        oks.setSite(title);
        oks.setSiteUrl(newsUrl);
        oks.setCallback(new OneKeyShareCallback());
        oks.show(this);

    }
    class MyDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // The WebView does not download the file itself; the URL is opened with ACTION_VIEW so
            // the system chooses an app to handle it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }
}
