/*
 * Shows the user's personal page: a fixed title bar, four clickable entries whose clicks go to the
 * host activity, and one headline with its summary loaded for category key MY_COL. onCreateView
 * builds the views and then calls loadLNews. When a network is available, loadLNews starts the
 * LoadLNews task; otherwise it fills the headline from the FileCache copy. The task writes what it
 * fetches into the same cache, so the offline path shows the last item that loaded successfully.
 * newsList is the holder that both paths clear and refill before reading its first element.
 */
package cn.ralvirel.yggk.main.home.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.main.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Category key passed both to the controller and to the file cache, so fetched and cached
     * items are stored and read under the same key.
     */
    public static final int MY_COL = 5124;
    private TextView titleTextView;
    private Button    backbutton;

    private NewsController newsController;
    private FileCache      fileCache;

    private TextView textTitle;
    private TextView textVontent;

    private List<News> newsList = new ArrayList<News>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cache and controller must exist before loadLNews runs at the end of this method,
        // because both of its paths use them.
        fileCache = new FileCache(getActivity());
        newsController = new NewsController("http://api.portal.example/v1/json");
        View rootView = inflater.inflate(R.layout.fragment_my_info, container,
                false);
        backbutton = (Button)rootView.findViewById(R.id.back_button_in_actionbar);
        // The shared action-bar back button is hidden, since this page offers no back navigation.
        backbutton.setVisibility(View.INVISIBLE);
        titleTextView = (TextView)rootView.findViewById(R.id.title_textview_actionbar);
        titleTextView.setText("我的");
        RadioButton collectButton = (RadioButton) rootView
                .findViewById(R.id.my_collect);
        RadioButton questionButton = (RadioButton) rootView
                .findViewById(R.id.my_question);
        RelativeLayout feedBack = (RelativeLayout) rootView
                .findViewById(R.id.my_fankui);
        RelativeLayout userSetting = (RelativeLayout) rootView
                .findViewById(R.id.my_shezhi);
        textTitle = (TextView) rootView.findViewById(R.id.lizhi_title);
        textVontent = (TextView) rootView.findViewById(R.id.lizhi_content);
        collectButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        feedBack.setOnClickListener(this);
        userSetting.setOnClickListener(this);
        // Called last so that textTitle and textVontent are already bound when the offline path
        // fills them from the cache on the spot.
        loadLNews();
        return rootView;
    }

    public interface onUserClickListener {
        /**
         * 当用户在个人中心fragment中点击响应控件时调用的回调方法
         * 
         * @param view
         *            用户点击的空间
         */
        public void userClick(View view);
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when the host activity implements onUserClickListener; under
        // any other host they are dropped without notice.
        if (getActivity() instanceof onUserClickListener) {
            ((onUserClickListener) getActivity()).userClick(v);
        }
    }

    private void loadLNews() {
        if (isNetworkConnected()) {
            LoadLNews loadNews = new LoadLNews();
            loadNews.execute();
        } else {
            showToast("无网络连接");
            // Offline: the list is cleared and refilled from the cache so earlier entries are not
            // mixed with cached ones; an empty cache leaves the title and content texts unchanged.
            newsList.clear();
            newsList.addAll(fileCache.getNews(MY_COL));
            if (newsList == null || newsList.size() == 0) {
                
            } else {
                News news = newsList.get(0);
                textTitle.setText(news.title);
                textVontent.setText(news.summary);
            
            }

        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as not connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;

    }

    class LoadLNews extends AsyncTask<Integer, Void, Integer> {

        List<News> news = new ArrayList<News>();

        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                // Requests page 1 with one item; the cache is written only when this request did
                // not throw, so a failed fetch keeps the previously cached copy.
                news = newsController.getNews(MY_COL, 1, 1);
                // 存入文件缓存
                fileCache.saveNews(MY_COL, news);
            } catch (IOException e) {
                e.printStackTrace();
                // -1 marks an I/O failure and a ResultErrorException passes its own errCode;
                // onPostExecute turns either code into toast text through ErrHandler.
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
            // Runs on the UI thread; a successful but empty result leaves the displayed item
            // unchanged.
            if (result == 0) {
                if (news.size() == 0) {
                  
                } else {                    
                    newsList.clear();
                    newsList.addAll(news);
                    News news = newsList.get(0);
                    textTitle.setText(news.title);
                    textVontent.setText(news.summary);
                }
            } else {
                showToast(ErrHandler.getInfoFromInt(result));

            }

        }

    }

}
