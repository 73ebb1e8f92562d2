/*
 * Shows a news item's picture album in a swipeable pager, with a page counter, the news title and
 * the current picture's description. onCreate binds the views, reads the news id and title from
 * the Intent, and takes the shared FileCache and ImageDownloader from the application before
 * calling getAlbum. With a network, the LoadAblum task fetches the album, caches it and builds the
 * pager; without one, the cached album for the same id is shown. albumList is shared by the
 * adapter, the page listener and both loading paths, and it stays unset until one of those paths
 * assigns it. Page visits are also reported to a statistics service on pause and resume.
 */
package cn.ralvirel.yggk.main.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.news.Album;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.List;

/***美图资讯**/
public class NewsDetailImageActivity2 extends Activity implements
        ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys through which the caller passes the news id and title.
     */
    public static final String NEWS_ID = "news_id";
    public static final String NEWS_TITLE = "news_title";

    private ViewPager viewPager;
    private TextView pageText;
    private TextView pageTitle;
    private TextView pageInfo;
    private int newsId;
    private String newsTitle;

    private NewsController controller;
    private List<Album> albumList;
    private FileCache fileCache;
    private ImageDownloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initUI();
        controller = new NewsController("http://api.portal.example/v1/json");
        Intent intent = getIntent();
        // A missing id falls back to 0, which is then used as the key for both the request and the
        // cache.
        newsId = intent.getIntExtra(NEWS_ID, 0);
        newsTitle = intent.getStringExtra(NEWS_TITLE);
        fileCache = ((YggkApplication) getApplication()).getFileCache();
        downloader = ((YggkApplication) getApplication()).getImageDownloader();
        // Called last because it needs controller, newsId, newsTitle, fileCache and downloader,
        // all set above.
        getAlbum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause report is paired with the resume report sent in onResume, where it is made
        // before super.onResume.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    protected void initUI() {
        setContentView(R.layout.pager_news_detail);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageText = (TextView) findViewById(R.id.pager_page_text);
        pageTitle = (TextView) findViewById(R.id.pager_title_text);
        pageInfo = (TextView) findViewById(R.id.pager_info_text);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Suppresses lint's API-level check for the setScrollY call below.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPageSelected(int position) {
        // Runs when a new page is selected: the description scroll returns to the top and the
        // counter is one-based, so position 2 in a five-picture album shows "3/5".
        pageInfo.setText(albumList.get(position).description);
        pageInfo.setScrollY(0);
        pageText.setText((position + 1) + "/" + albumList.size());
    }

    /**
     * 实现ViewPager中的ImageView页面
     * 
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return albumList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and its image_url handed to the shared downloader; the
            // inflated view itself is returned as the page key, which isViewFromObject compares by
            // identity.
            View view = LayoutInflater.from(NewsDetailImageActivity2.this)
                    .inflate(R.layout.pager_news_detail_image, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.image_news_detail_image);
            downloader.download(albumList.get(position).image_url, imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removing the view lets the pager drop pages that move out of its retained range.
            container.removeView(view);
        }

    }

    private void getAlbum() {
        if (isNetworkConnected()) {
            LoadAblum load = new LoadAblum();
            load.execute();
        } else {
            // Offline, the pager is built only when the cache holds at least one picture;
            // otherwise the screen keeps its empty views.
            albumList = fileCache.getAlbum(newsId);
            if (albumList.size() > 0) {
                ViewPagerAdapter adapter = new ViewPagerAdapter();
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
                viewPager.setOnPageChangeListener(this);
                pageTitle.setText(newsTitle);
                pageInfo.setText(albumList.get(0).description);
                pageText.setText("1/" + albumList.size());
            }
        }

    }

     private boolean isNetworkConnected() {
     ConnectivityManager mConnectivityManager = (ConnectivityManager)
     getSystemService(Context.CONNECTIVITY_SERVICE);
     NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
     if (mNetworkInfo != null) {
     return mNetworkInfo.isAvailable();
     }
     return false;
     }

    /**
     * 后台异步加载图集
     * 
     */
    class LoadAblum extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Runs off the UI thread and replaces albumList directly; the pager is wired to
                // the new list only afterwards, in onPostExecute.
                albumList = controller.getAlbum(newsId);
            } catch (IOException e) {
                e.printStackTrace();
                // -1 marks an I/O failure and a ResultErrorException yields its errCode;
                // onPostExecute ignores every non-zero result without showing a message.
                return -1;
            } catch (ResultErrorException e) {
                e.printStackTrace();
                return e.errCode;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
            case 0:
                if (albumList.size() > 0) {
                    // The fetched album is cached under newsId only when it is non-empty, and that
                    // copy is what the offline path reads back.
                    fileCache.saveAlbum(albumList, newsId);
                    ViewPagerAdapter adapter = new ViewPagerAdapter();
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(0);
                    viewPager.setOnPageChangeListener(NewsDetailImageActivity2.this);
                    pageTitle.setText(newsTitle);
                    pageInfo.setText(albumList.get(0).description);
                    // Lets a long description scroll inside its TextView; onPageSelected resets
                    // that scroll for each new page.
                    pageInfo.setMovementMethod(new ScrollingMovementMethod());
                    pageText.setText("1/" + albumList.size());
                }
                break;

            default:
                break;
            }
        }
    }
}
