/*
 * Shows the slides and news of one section in a pull-down list. When the view is built it either
 * starts a background first-page fetch or, with no network, fills the lists from the file cache.
 * Pull-down refresh reruns the first-page fetch, and load-more appends further pages. Both tasks
 * share the page counter, the isRefresh/isLoadMore/hasMore flags and the two lists. The adapter is
 * built once over those same lists, so later loads change the lists in place and call
 * notifyDataSetChanged.
 */
package cn.ralvirel.yggk.main.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.news.Slide;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.home.HomeActivity;
import cn.ralvirel.yggk.ui.PullDownListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class NewsListFragmentForNews extends BaseFragment implements
		PullDownListView.OnRefreshListioner {
	
	/**
	 * 用于声明Fragment的传参 每个fragment的bundle中各个参数为可选关键字
	 */
	public static final String ARG_SECTION_ID = "section_id";
	/**
	 * SIZE_PER_PAGE为常量，表示每页的新闻数量
	 */
	private static final int SIZE_PER_PAGE = 10;

	/**
	 * fileCache为文件缓存，用于无网络的时候加载缓存数据
	 */
	FileCache fileCache;

	/**
	 * sectionID：表示该Fragment对应的滑动标签的ID mPullDownView：表示该Fragment对应的下拉更多控制
	 * listView：表示该Fragment显示内容的listView adapter：表示该Fragment对应的listView的Adapter 
	 * rootView：表示该Fragment对应的View类 
	 * controller:表示该Fragment对应的请求数据控制器 
	 * currentPageToLoad：表示请求数据的当前页数 
	 * isRefresh：表示是否正在刷新 
	 * isLoadMore：表示是否正在加载更多 
	 * hasMore：表示是否还有多余的新闻可以加载
	 * slideList：表示滚动栏的对象列表 
	 * newsList：表示新闻的对象列表
	 */
	private int sectionID;
	private PullDownListView mPullDownView;
	private ListView listView;
	private NewsItemFrontPageAdapter adapter;
	private View rootView;
	private NewsController controller;
	private AtomicInteger currentPageToLoad;
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	private boolean hasMore = true;
	private List<Slide> slideList;
	private List<News> newsList;

	/**
	 * 初始化块，使用原子Integer记录当前加载页数，List来记录数据
	 */
	{
		currentPageToLoad = new AtomicInteger(1);
		slideList = new ArrayList<Slide>();
		newsList = new ArrayList<News>();
	}

	/**
	 * @param savedInstanceState
	 *            包含此fragment之前保存的状态
	 * 
	 *         在onCreate中，我们的工作是获取到该fragment被赋予的传参， 进行controller的创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The hosting activity must be a HomeActivity because it is cast below, and arguments must
		// be set because getArguments() is dereferenced directly.
		super.onCreate(savedInstanceState);
		//获取fragment传递的参数
		sectionID = getArguments().getInt(ARG_SECTION_ID);
		
		//初始化controller
		controller = new NewsController(
				"http://app.example/api/v1/json");
		
		//初始化fileCache
		fileCache = ((HomeActivity) getActivity()).getFileCache();
	}

	/**
	 * @return View 该fragment对应的View
	 * @param inflater
	 *            用于将xml版的layout填充为一个java实例
	 * @param container
	 *            父容器
	 * @param savedInstanceState
	 *            包含此fragment之前保存的状态
	 * 
	 *            在OnCreateView中的工作，是获取我们的fragment对应的View类，然后加载相关的功能
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//获取该fragment对应的xml文件
		rootView = inflater.inflate(R.layout.fragment_news_list_for_news, null);
		
		//获取下拉多加载控件
		mPullDownView = (PullDownListView) rootView
				.findViewById(R.id.news_pulldown_listview);
		
		//为下拉多加载控件定义刷新和加载更多方法
		mPullDownView.setRefreshListioner(this);
		mPullDownView.setAutoLoadMore(true);
		
		//获取下拉对应的listView，并加载新闻
		listView = (ListView) rootView.findViewById(R.id.news_listview);
		loadNews();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The adapter is still null if no load has finished, so there is nothing to reset.
		if (adapter != null) {
			adapter.setAdded(false);
		}
	}

	/**
	 * 刷新数据 利用AsyncTask进行
	 */
	@Override
	public void onRefresh() {
		// Set before the task starts, so its onPreExecute skips the progress bar and its
		// onPostExecute closes the refresh header instead.
		isRefresh = true;
		LoadFirstPageTask load = new LoadFirstPageTask();
		load.execute(sectionID);
	}

	@Override
	public void onLoadMore() {
		// hasMore turns false only after an empty page and is set back to true by every first-page
		// load.
		if (hasMore) {
			// While either task is running, only a toast is shown and no second request starts.
			if (isLoadMore || isRefresh) {
				showToast("正在加载");
			} else {
				isLoadMore = true;
				LoadMoreNewsTask loadMore = new LoadMoreNewsTask();
				// The page number is read now and compared later, so a refresh that finishes first
				// makes this result be discarded.
				loadMore.execute(sectionID, currentPageToLoad.get());
			}
		} else {
			showToast("无更多新闻");
			mPullDownView.onLoadMoreComplete();
		}
	}

	//获取网络连接
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 判断网络是否连接，如连接则从网络读取新闻，否则读取缓存文件
	 */
	private void loadNews() {
		if (isNetworkConnected()) {
			LoadFirstPageTask loadNews = new LoadFirstPageTask();
			loadNews.execute(sectionID);
		} else {
			showToast("无网络连接");
			
			// The offline path replaces the list contents in place, so an existing adapter sees
			// the cached data after notifyDataSetChanged.
			newsList.clear();
			slideList.clear();
			
			newsList.addAll(fileCache.getNews(sectionID));
			slideList.addAll(fileCache.getSlide(sectionID));
			if (adapter == null) {
				adapter = new NewsItemFrontPageAdapter(slideList, newsList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 异步加载网络新闻或刷新网络新闻
	 *
	 */
	class LoadFirstPageTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Filled in doInBackground and read in onPostExecute on the UI thread.
		 */
		List<Slide> slides;
		List<News> news;
		int nextPage;

		{
			slides = new ArrayList<Slide>();
			news = new ArrayList<News>();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// If either call throws, these keep their empty initial lists, but the nonzero
				// result stops them from being used.
				slides = controller.getSlides(params[0]);
				news = controller.getNews(params[0], currentPageToLoad.get(),
						SIZE_PER_PAGE);
				// The cache is written only after both fetches have returned.
				fileCache.saveNews(params[0], news);
				fileCache.saveSlide(params[0], slides);
				
			} catch (IOException e) {
				e.printStackTrace();
				// -1 marks a network failure; any other nonzero code comes from the exception, and
				// ErrHandler turns either into a message.
				return -1;
			} catch (ResultErrorException e) {
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}

		/**
		 * 在该方法中，我们应该对newsList和slideList
		 * 进行更新，并且更新我们的adapter，刷新listView，并更新我们的下拉更多的界面
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// For example, after two load-mores the counter is 4 and onPreExecute sets it to 1.
			// Success moves it to 2, and failure restores 4.
			if (result == 0) {
				//更新我们页数，方便下拉更多的使用
				currentPageToLoad.incrementAndGet();
				
				//更新我们的slideList
				if (slides.size() != 0) {
					// An empty result keeps the slides or news already shown instead of clearing
					// them.
					slideList.clear();
					slideList.addAll(slides);
				}
				
				//更新我们的newsList
				if (news.size() != 0) {
					newsList.clear();
					newsList.addAll(news);
				}
				
				//更新我们的adapter，刷新listView
				if (adapter == null) {
					adapter = new NewsItemFrontPageAdapter(slideList, newsList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(adapter);
				}
				adapter.notifyDataSetChanged();
			} else {
				currentPageToLoad.set(nextPage);
				showToast(ErrHandler.getInfoFromInt(result));
			}
			// The flag chooses which indicator to close: the refresh header for a pull-down, or
			// the activity's progress bar for the initial load.
			if (isRefresh) {
				//更新我们的下拉更多的界面
				isRefresh = false;
				mPullDownView.onRefreshComplete();
			} else {
				// getActivity() is null if the fragment was detached while the task ran.
				if (getActivity() != null) {
					((HomeActivity) getActivity()).hideProcessBar();
				}
			}
		}

		/**
		 * 如果该fragment非刷新出来的， 我们需要显示进度条，否则我们需要无进度条的更新数据，
		 * 只有在进行更新的时候，刷新进度条才会显示出来
		 * 
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before fetching so load-more can resume after a refresh, even if an earlier
			// page came back empty.
			hasMore = true;
			
			if (!isRefresh) {
				if (getActivity() != null) {
					((HomeActivity) getActivity()).showProcessBar();
				}
			}
			// Reset to page 1 before doInBackground reads the counter, so a first-page load always
			// asks for page 1 even after several load-more calls. onPostExecute then moves it to 2
			// for the next load-more. A failed load gives the old counter back, as the old list stays.
			nextPage = currentPageToLoad.getAndSet(1);
		}
	}

	/**
	 * 更新更多的新闻，即将新闻添加到newsList尾部；首页加载失败时由它建立adapter，被刷新赶上的页不添加
	 *
	 */
	class LoadMoreNewsTask extends AsyncTask<Integer, Void, Integer> {
		List<News> list = new ArrayList<News>();
		int page;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Kept so onPostExecute can tell whether this page still follows the list.
			page = params[1];
			try {
				list = controller.getNews(params[0], params[1], SIZE_PER_PAGE);
			} catch (IOException e) {
				e.printStackTrace();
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
			isLoadMore = false;
			// A refresh started meanwhile has moved the counter: this page no longer follows the list.
			if (result == 0 && page == currentPageToLoad.get()) {
				currentPageToLoad.incrementAndGet();
				// An empty page marks the end, and further load-more requests only toast until the
				// next first-page load.
				if (list.size() != 0) {
					newsList.addAll(list);
				} else {
					hasMore = false;
					showToast("无更多新闻");
				}
				// No adapter yet when the first page failed to load.
				if (adapter == null) {
					adapter = new NewsItemFrontPageAdapter(slideList, newsList);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(adapter);
				}
				adapter.notifyDataSetChanged();
			} else if (result != 0) {
				showToast(ErrHandler.getInfoFromInt(result));
			}
			// Reached on every outcome, so the load-more footer is always released.
			mPullDownView.onLoadMoreComplete();
		}
	}

}
