/*
 * Screen for majors that places a JhQueryFragment into major_farame and fills a flow layout with
 * hot major titles. initUI sets the layout and calls loadHotMajors. With a network, that method
 * fetches the titles in the background and saves them to the file cache; without one, it reads the
 * titles last saved in that cache. Either way each title becomes a green, clickable TextView. A
 * click finds the news item with the same title in newsList and opens its page in
 * NewsDetailWebActivity.
 */
package cn.ralvirel.yggk.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.ConstantCol;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.main.news.NewsDetailWebActivity;
import cn.ralvirel.yggk.main.query.JhQueryFragment;
import cn.ralvirel.yggk.ui.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MajorActivity extends BaseActivity {
	private JhQueryFragment jhFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ProgressBar mProgressBar;

	/* 热门专业流式布局 */
	private FlowLayout flowLayout;
	private FileCache fileCache;

	private ViewGroup.LayoutParams la;
	private NewsController controller;
	/**
	 * Shared by the offline path, the background task and every click handler. Handlers read it
	 * when clicked, not when they are created.
	 */
	private List<News> newsList = new ArrayList<News>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("专业");
		jhFragment = new JhQueryFragment();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.major_farame, jhFragment);
		fragmentTransaction.show(jhFragment);
		fragmentTransaction.commit();

	}

	public void hideProcessBar() {
		if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void showProcessBar() {
		if (mProgressBar != null
				&& mProgressBar.getVisibility() != View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public FileCache getFileCache() {
		YggkApplication yggk = (YggkApplication) getApplication();
		return yggk.getFileCache();
	}

	/**
	 * 判断网络
	 */
	public boolean isNetworkConnected() {
		// Returns false when there is no active network; otherwise returns whether the active
		// network is available.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	@Override
	protected void initUI() {
		// The cache and the controller are set before loadHotMajors runs, because both of its
		// paths use them.
		fileCache = this.getFileCache();
		controller = new NewsController(
				"http://app3.school-portal.example/app/v1/json");
		this.setContentView(R.layout.activity_major);
		flowLayout = (FlowLayout) findViewById(R.id.recomm_warp_comm_add);
		la = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.hot_title)).setText("热门专业");
		/* 热门专业 */
		loadHotMajors();
	}

	private void loadHotMajors() {
		if (isNetworkConnected()) {
			LoadHotMajor loadMajorSchool = new LoadHotMajor();
			loadMajorSchool.execute();
		} else {
			// Offline: after the toast, newsList is rebuilt from the cached items for MAJOR_COL.
			this.showToast("无网络连接");
			newsList.clear();
			newsList.addAll(fileCache.getNews(ConstantCol.MAJOR_COL));

			for (int i = 0; i < newsList.size(); i++) {
				News news = new News();
				news = newsList.get(i);

				TextView tx = new TextView(this);
				tx.setText(news.title);
				// The listener looks up the item again by the clicked text, and the first item
				// with an equal title wins. If two items share a title, the later one can never be
				// opened. If no title matches, the detail screen starts without extras.
				tx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						TextView tx = (TextView) v;
						for (int i = 0; i < newsList.size(); i++) {
							// 点击第i个，获得title，获得url
							if (tx.getText().toString()
									.equals(newsList.get(i).title)) {
								intent.putExtra("news_url", newsList.get(i).link_url);
								intent.putExtra("news_id", newsList.get(i).id);
								intent.putExtra("news_title", newsList.get(i).title);
								intent.putExtra("news_date", newsList.get(i).date);
								break;
							}
						}
						intent.setClass(MajorActivity.this,
								NewsDetailWebActivity.class);
						startActivity(intent);
					}
				});
				tx.setTextColor(Color.parseColor("#FF2BB24C"));
				tx.setTextSize(16);
				flowLayout.addView(tx);
			}
		}
	}

	/**
	 * Runs the download off the UI thread; onPostExecute then builds the title views back on the
	 * UI thread.
	 */
	class LoadHotMajor extends AsyncTask<Void, Void, Integer> {
		/**
		 * Filled by doInBackground and read by onPostExecute; it stays empty if the fetch fails.
		 */
		List<News> list = new ArrayList<News>();

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// The fetched list is saved to the cache before its size is checked, so the
				// offline path later reads whatever this call returned.
				list = controller.getNews(ConstantCol.MAJOR_COL, 1, 9);
				fileCache.saveNews(ConstantCol.MAJOR_COL, list);
			} catch (IOException e) {
				e.printStackTrace();
				// Result codes are 0 for success, -1 for an I/O failure, or the error code carried
				// by ResultErrorException.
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

			// On success with at least one item, newsList is replaced and one view per title is
			// appended to flowLayout. An empty result leaves both newsList and the layout
			// unchanged.
			if (result == 0) {
				if (list.size() != 0) {
					newsList.clear();
					newsList.addAll(list);

					for (int i = 0; i < newsList.size(); i++) {
						News news = new News();
						news = newsList.get(i);

						TextView tx = new TextView(MajorActivity.this);
						tx.setText(news.title);
						tx.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								TextView tx = (TextView) v;
								for (int i = 0; i < newsList.size(); i++) {
									// 点击第i个，获得title，获得url
									if (tx.getText().toString()
											.equals(newsList.get(i).title)) {
										intent.putExtra("news_url",
												newsList.get(i).link_url);
										intent.putExtra("news_id",
												newsList.get(i).id);
										intent.putExtra("news_title",
												newsList.get(i).title);
										intent.putExtra("news_date",
												newsList.get(i).date);
										break;
									}
								}
								intent.setClass(MajorActivity.this,
										NewsDetailWebActivity.class);
								startActivity(intent);
							}
						});
						tx.setTextColor(Color.parseColor("#FF2BB24C"));
						tx.setTextSize(16);
						flowLayout.addView(tx);
					}

				}
			} else {
				// Any non-zero code is turned into a message by ErrHandler and shown as a toast.
				showToast(ErrHandler.getInfoFromInt(result));
			}
		}
	}

}
