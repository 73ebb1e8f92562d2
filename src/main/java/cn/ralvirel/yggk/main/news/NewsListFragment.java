/*
 * Shows one section's news for one subject as a pull-to-refresh list that pages in ten items at a
 * time. The first page is loaded at view creation and on each pull-down refresh. Further pages are
 * appended when the list scrolls to its end. When no network is active, the last first page saved
 * to the activity's FileCache is shown instead. Both AsyncTasks share `currentPageToLoad`,
 * `newsList` and the `isRefresh`/`isLoadMore`/`hasMore` flags. These flags are read and written in
 * the main-thread callbacks, and the flags keep a load-more from starting while another load runs.
 * NewsAdapter picks one of six row layouts from each item's `type` and opens a detail activity on
 * click.
 */
package cn.ralvirel.yggk.main.news;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.subject.SubjectController;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.bitmaputil.BitmapUtil;
import cn.ralvirel.yggk.controller.util.bitmaputil.ScreenUtil;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.subject.SubjectActivity;
import cn.ralvirel.yggk.ui.PullDownListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsListFragment extends BaseFragment implements PullDownListView.OnRefreshListioner{
	
	/**
	 * Page size sent with every request, by the first-page task and by the load-more task alike.
	 */
	private static final int SIZE_PER_PAGE = 10;
	/**
	 * Keys of the fragment arguments read in onCreate; Bundle.getInt yields 0 when a key is
	 * absent.
	 */
	public static final String ARG_SECTION_ID = "section_id";
	public static final String ARG_SUBJECT_ID = "subject_id";
	
	private int sectionId;
	private int subjectId;
	/**
	 * Number of the next page a load-more will request; a successful first-page load leaves it at
	 * 2, and each load-more page that is taken adds one.
	 */
	private AtomicInteger currentPageToLoad = new AtomicInteger(1);
	/**
	 * True from onRefresh until that refresh's task posts its result; while set, onLoadMore
	 * refuses to start.
	 */
	private boolean isRefresh = false;
	private boolean isLoadMore = false;
	/**
	 * Cleared when a load-more page comes back empty; set again by every first-page load in
	 * onPreExecute.
	 */
	private boolean hasMore = true;
	
	private SubjectController controller;
	private FileCache fileCache;
	private LayoutInflater inflater;
	private ImageDownloader downloader;

	private ProgressBar mProgressBar;
	private PullDownListView mPullDownView;
	private ListView newsListView;
	private NewsAdapter adapter;
	
	/**
	 * Backing list of the adapter: a first-page load or the cache replaces it, and load-more
	 * appends to it.
	 */
	private List<News> newsList = new ArrayList<News>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sectionId = this.getArguments().getInt(ARG_SECTION_ID);
		subjectId = this.getArguments().getInt(ARG_SUBJECT_ID);
		
		controller = new SubjectController("http://app3.gaokao.ralvirel.gov.cn/yggk/v1/json");
		inflater = LayoutInflater.from(getActivity());
		downloader = new ImageDownloader(getActivity());
		// The host activity must be a SubjectActivity, as this cast and those in getView require;
		// the cache object belongs to that activity.
		fileCache = ((SubjectActivity)getActivity()).getFileCache();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_news_list_for_subject, container, false);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_news_list_for_subject);
		
		mPullDownView = (PullDownListView) rootView.findViewById(R.id.news_pulldown_listview);
		mPullDownView.setRefreshListioner(this);
		// With auto load-more on, reaching the list end calls onLoadMore.
		mPullDownView.setAutoLoadMore(true);
		newsListView = (ListView) rootView.findViewById(R.id.news_listview);
		
		// Runs on every view creation, so a recreated view reloads page one from the network or
		// the cache.
		loadNews();
		return rootView;
	}
	
	@Override
	public void onRefresh() {
		// The flag makes the task skip the full-screen progress bar and call onRefreshComplete
		// when done.
		isRefresh = true;
		LoadFirstPageTask load = new LoadFirstPageTask();
		load.execute();

	}

	@Override
	public void onLoadMore() {
        // Three outcomes: another load is running, so only a toast; paging has ended, so the
        // footer is closed at once; otherwise a task fetches the page number the counter holds.
        if (hasMore) {
			if(!isLoadMore && !isRefresh){
				isLoadMore = true;
				LoadMoreNewsTask loadMore = new LoadMoreNewsTask();
				// Parameters are read by position in the task: index 0 is the section, index 1 the
				// page.
				loadMore.execute(sectionId, currentPageToLoad.get());
			} else {
				showToast("正在加载");
			}
		} else {
			showToast("无更多新闻");
			mPullDownView.onLoadMoreComplete();
		}

	}
	
	/**
	 * Fetches page one and, on success, swaps it in as the whole list; it also lazily creates the
	 * adapter, so it must finish once before any load-more can touch `adapter`.
	 */
	class LoadFirstPageTask extends AsyncTask<Integer, Void, Integer> {
		List<News> list = new ArrayList<News>();
		int nextPage;
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// The page replaces the list that the adapter reads only in onPostExecute, on the
				// main thread, right before notifyDataSetChanged.
				list = controller.getNews(subjectId, sectionId, 1, SIZE_PER_PAGE);
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} catch (ResultErrorException e) {
				e.printStackTrace();
				return e.errCode;
			}
			// Only a successful first page reaches the cache, so the offline path in loadNews
			// shows the last page one that loaded.
			fileCache.saveSubjecNews(list, sectionId, subjectId);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 0:
				// Counter was set to 1 in onPreExecute, so it becomes 2 and the next load-more
				// asks for page 2.
				currentPageToLoad.incrementAndGet();
				newsList = list;
				if(adapter == null){
					adapter = new NewsAdapter();
					newsListView.setAdapter(adapter);
					newsListView.setOnItemClickListener(adapter);
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				currentPageToLoad.set(nextPage);
				showToast("获取失败");
				break;
			}
			// A refresh closes the pull-down header; an initial load instead hides the progress
			// bar it showed.
			if(isRefresh){
				isRefresh = false;
				mPullDownView.onRefreshComplete();
			} else if (mProgressBar != null
					&& mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new first page may be followed by more pages even if an earlier load-more found
			// none.
			hasMore = true;
			if(!isRefresh){
				if (mProgressBar != null
						&& mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
			// A failed load gives the old counter back, as the old list stays.
			nextPage = currentPageToLoad.getAndSet(1);
		}

	}
	
	/**
	 * Fetches one further page and appends it, but only if the counter still equals the page it
	 * asked for.
	 */
	class LoadMoreNewsTask extends AsyncTask<Integer, Void, Integer> {
		List<News> list = new ArrayList<News>();
		int page;
		@Override
		protected Integer doInBackground(Integer... params) {
			// Kept so onPostExecute can compare the requested page with the counter as it is by
			// then.
			page = params[1];
			try {
				list = controller.getNews(subjectId, params[0], params[1], SIZE_PER_PAGE);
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
			// Cleared on every outcome so a later scroll can try again.
			isLoadMore = false;
			// A refresh started meanwhile has moved the counter: this page no longer follows the list.
			if(result == 0 && page == currentPageToLoad.get()){
				currentPageToLoad.incrementAndGet();
				// An empty page ends paging: e.g. with 20 items loaded, a page 3 with no items
				// sets hasMore false, and onLoadMore only shows a toast until the next first-page
				// load.
				if(list.size() != 0){
					newsList.addAll(list);
				} else {
					hasMore = false;
					showToast("无更多新闻");
				}
				adapter.notifyDataSetChanged();
			}else if(result != 0){
				// Failures map their code to a message through ErrHandler; a stale success adds
				// nothing.
				showToast(ErrHandler.getInfoFromInt(result));
			}
			// Runs on every outcome so the footer never stays in its loading state.
			mPullDownView.onLoadMoreComplete();
		}

	}
	
	/**
	 * Each holder caches the views of one row layout, is stored in the row's tag, and rebinds them
	 * to a News in setNews.
	 */
	class ViewHolderNewsWithSummary {
		TextView titleTextView;
		TextView dateTextView;
		TextView summaryTextView;
		TextView fbTextView;
		
		void setNews(News news){
			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			summaryTextView.setText(news.summary);
			setFb(news.is_hot, fbTextView);
		}
	}
	
	class ViewHolderNewsWithPic{
		TextView titleTextView;
		TextView dateTextView;
		TextView summaryTextView;
		TextView fbTextView;
		ImageView imageView;
		
		void setNews(News news){
			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			summaryTextView.setText(news.summary);
			setFb(news.is_hot, fbTextView);
			// Uses the first image of imglist, sized from 95 by 72 through ScreenUtil.dip2px.
			BitmapUtil.loadBitmap(news.imglist.get(0).image_url, imageView, ScreenUtil.dip2px(getActivity(), 95), ScreenUtil.dip2px(getActivity(), 72));
		}
	}
	
	class ViewHolderNewsImages{
		TextView titleTextView;
		TextView dateTextView;
		TextView fbTextView;
		ImageView imageView01;
		ImageView imageView02;
		ImageView imageView03;
		
		void setNews(News news){
			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			setFb(news.is_hot, fbTextView);
			// Only as many images as imglist holds are loaded, up to three; a recycled row's
			// further views are cleared.
			if(news.imglist.size() > 0) {
				BitmapUtil.loadBitmap(news.imglist.get(0).image_url, imageView01, ScreenUtil.dip2px(getActivity(), 112), ScreenUtil.dip2px(getActivity(), 63));
				if(news.imglist.size() >= 2) {
					BitmapUtil.loadBitmap(news.imglist.get(1).image_url, imageView02, ScreenUtil.dip2px(getActivity(), 112), ScreenUtil.dip2px(getActivity(), 63));
				} else {
					imageView02.setImageDrawable(null);
				}
				if(news.imglist.size() >= 3) {
					BitmapUtil.loadBitmap(news.imglist.get(2).image_url, imageView03, ScreenUtil.dip2px(getActivity(), 112), ScreenUtil.dip2px(getActivity(), 63));
				} else {
					imageView03.setImageDrawable(null);
				}
			}
			
		}
		
	}
	
	class ViewHolderNewsOnlyTitle{
		TextView titleTextView;
		TextView dateTextView;
		TextView fbTextView;
		
		void setNews(News news){
			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			setFb(news.is_hot, fbTextView);
		}
	}
	
	class ViewHolderNewsVideo{
		TextView titleTextView;
		TextView dateTextView;
		TextView summaryTextView;
		TextView fbTextView;
		ImageView imageView;
		
		void setNews(News news){
			titleTextView.setText(news.title);
			dateTextView.setText(news.date);
			summaryTextView.setText(news.summary);
			setFb(news.is_hot, fbTextView);
			BitmapUtil.loadBitmap(news.imglist.get(0).image_url, imageView, ScreenUtil.dip2px(getActivity(), 95), ScreenUtil.dip2px(getActivity(), 72));
		}
	}
	
	/**
	 * The tag holder for type 5 rows, whose view comes from the activity and gets no per-item
	 * binding.
	 */
	class ViewHolderTopView{
		ImageView imageView;
		TextView textView;
	}
	
	/**
	 * Serves newsList to the ListView with one layout per News.type and handles taps on rows.
	 */
	class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public int getViewTypeCount() {
			// News.type values from 0 to 5 map to the six row layouts, and ListView needs each
			// view type to be below this count.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			News news = (News) getItem(position);
			return news.type;
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolderNewsWithSummary holderNewsSummary = null;
			ViewHolderNewsWithPic holderNewsPic = null;
			ViewHolderNewsImages holderNewsimages = null;
			ViewHolderNewsOnlyTitle holderNewsTitle = null;
			ViewHolderNewsVideo holderNewsVideo = null;
			ViewHolderTopView holderTopView = null;
			
			final int type = this.getItemViewType(position);
			News news = (News) this.getItem(position);

			// A new row is inflated for its type and its holder put in the tag; ListView only
			// hands back a recycled view of the same type, so the cast in the else branch matches.
			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = inflater.inflate(
							R.layout.listitem_news_with_summary, parent, false);
					holderNewsSummary = new ViewHolderNewsWithSummary();
					holderNewsSummary.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
					holderNewsSummary.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
					holderNewsSummary.summaryTextView = (TextView) convertView.findViewById(R.id.summary_textview_news_item);
					holderNewsSummary.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
					convertView.setTag(holderNewsSummary);
					break;
					
				case 1:
					convertView = inflater.inflate(
							R.layout.listitem_news_with_pic, parent, false);
					holderNewsPic = new ViewHolderNewsWithPic();
					holderNewsPic.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
					holderNewsPic.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
					holderNewsPic.summaryTextView = (TextView) convertView.findViewById(R.id.summary_textview_news_item);
					holderNewsPic.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
					holderNewsPic.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview_news_item);
					convertView.setTag(holderNewsPic);
					break;
				
				case 2:
					convertView = inflater.inflate(
							R.layout.listitem_news_images, parent, false);
					holderNewsimages = new ViewHolderNewsImages();
					holderNewsimages.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
					holderNewsimages.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
					holderNewsimages.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
					holderNewsimages.imageView01 = (ImageView) convertView.findViewById(R.id.image01_news_item);
					holderNewsimages.imageView02 = (ImageView) convertView.findViewById(R.id.image02_news_item);
					holderNewsimages.imageView03 = (ImageView) convertView.findViewById(R.id.image03_news_item);
					convertView.setTag(holderNewsimages);
					
					break;
				
				case 3:
					convertView = inflater.inflate(
							R.layout.listitem_news_title_only, parent, false);
					holderNewsTitle = new ViewHolderNewsOnlyTitle();
					holderNewsTitle.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
					holderNewsTitle.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
					holderNewsTitle.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
					convertView.setTag(holderNewsTitle);
					break;
					
				case 4:
					convertView = inflater.inflate(
							R.layout.listitem_news_video, parent, false);
					holderNewsVideo = new ViewHolderNewsVideo();
					holderNewsVideo.titleTextView = (TextView) convertView.findViewById(R.id.title_textview_news_item);
					holderNewsVideo.dateTextView = (TextView) convertView.findViewById(R.id.date_textview_news_item);
					holderNewsVideo.summaryTextView = (TextView) convertView.findViewById(R.id.summary_textview_news_item);
					holderNewsVideo.fbTextView = (TextView) convertView.findViewById(R.id.fb_textview_news_item);
					holderNewsVideo.imageView = (ImageView) convertView.findViewById(R.id.pic_imageview_news_item);
					convertView.setTag(holderNewsVideo);
					
					break;
				
				case 5:
					// Type 5 rows show the activity's top view 0 rather than an inflated layout.
					convertView = ((SubjectActivity) getActivity()).getTopView(0);
					convertView.setTag(holderTopView);
					break;
				}
			}else{
				switch (type) {
				case 0:
					holderNewsSummary = (ViewHolderNewsWithSummary)convertView.getTag();
					break;
					
				case 1:
					holderNewsPic = (ViewHolderNewsWithPic)convertView.getTag();
					break;
				
				case 2:
					holderNewsimages = (ViewHolderNewsImages)convertView.getTag();
					break;
				
				case 3:
					holderNewsTitle = (ViewHolderNewsOnlyTitle)convertView.getTag();
					break;
					
				case 4:
					holderNewsVideo = (ViewHolderNewsVideo)convertView.getTag();
					break;
				
				case 5:
					holderTopView = (ViewHolderTopView) convertView.getTag();
					break;
				}
			}
			
			// Every call rebinds the row, so recycled rows show the current item; type 5 has
			// nothing to bind.
			switch (type) {
			case 0:
				holderNewsSummary.setNews(news);
				break;
				
			case 1:
				holderNewsPic.setNews(news);
				break;
			
			case 2:
				holderNewsimages.setNews(news);
				break;
			
			case 3:
				holderNewsTitle.setNews(news);
				break;
				
			case 4:
				holderNewsVideo.setNews(news);
				break;
			
			case 5:
				
				break;
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// list positions are offset by one against newsList
			News news = (News) this.getItem(position-1);
			// Types 0, 1, 3 and 4 open the web detail page with link, id, title and date; type 2
			// opens the image detail page with id and title; type 5 opens nothing.
			switch (news.type) {
			case 0:
			case 1:
			case 3:
			case 4:
				Intent intent = new Intent(getActivity(), NewsDetailWebActivity.class);
				intent.putExtra("news_url", news.link_url);
				intent.putExtra("news_id", news.id);
				intent.putExtra("news_title", news.title);
				intent.putExtra("news_date", news.date);
				startActivity(intent);
				break;
			
			case 2:
				Intent intent2 = new Intent(getActivity(), NewsDetailImageActivity2.class);
				intent2.putExtra("news_id", news.id);
				intent2.putExtra("news_title", news.title);
				getActivity().startActivity(intent2);
			break;
			
			}
		}

	}
	
	/**
	 * Maps is_hot 1 to 4 to a visible label and 0 to a hidden one; any other value leaves the
	 * view's visibility and text as they were.
	 */
	private void setFb(int isHot, TextView textView){
		switch (isHot) {
		case 0:
			textView.setVisibility(View.GONE);
			break;
		case 1:
			textView.setVisibility(View.VISIBLE);
			textView.setText("独家");
			break;
		case 2:
			textView.setVisibility(View.VISIBLE);
			textView.setText("热点");
			break;
		case 3:
			textView.setVisibility(View.VISIBLE);
			textView.setText("头条");
			break;
		case 4:
			textView.setVisibility(View.VISIBLE);
			textView.setText("专题");
			break;
		}
	} 
	
	/**
	 * Online, the first-page task loads page one; offline, the cached list is shown at once and
	 * the counter, flags and progress bar stay as they are.
	 */
	private void loadNews(){
		if (isNetworkConnected()) {
			LoadFirstPageTask loadNews = new LoadFirstPageTask();
			loadNews.execute();
		} else {
			showToast("无网络连接");
			newsList.clear();
			// The list is replaced by the cached one rather than filled, so the clear above only
			// empties the list object being dropped.
			newsList = fileCache.getSubjectNews(sectionId, subjectId);
			if(adapter == null){
				adapter = new NewsAdapter();
				newsListView.setAdapter(adapter);
				newsListView.setOnItemClickListener(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Counts as connected only when an active network exists and reports itself available; with no
	 * active network it returns false.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}


}
