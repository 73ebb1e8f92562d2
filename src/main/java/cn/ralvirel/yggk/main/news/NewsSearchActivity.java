/*
 * Runs a paged keyword search over news and shows the hits in a pull-down list with five row
 * layouts. A search starts from a "keys" extra at launch, from the search button or from a
 * pull-to-refresh. Each of these goes through LoadFirstPageNews, which fetches page 1 and replaces
 * searchNewsList. Auto load-more runs LoadMoreNews for the page held in currentPageToLoad and
 * appends that page to the list. Both tasks share keyWordString, the page counter and the hasMore,
 * isLoadMore and isRefresh flags, and loadKeyWords separately fills the input's suggestion list at
 * start.
 */
package cn.ralvirel.yggk.main.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.news.KeyWord;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.ui.PullDownListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsSearchActivity extends BaseActivity implements
		PullDownListView.OnRefreshListioner, View.OnClickListener {

	/**
	 * Rows requested per page; every first-page and load-more call asks the server for this many.
	 */
	private static final int SIZE_PER_PAGE = 10;
	private Button searchButton;
	private AutoCompleteTextView keyWordEditText;
	private PullDownListView mPullDownView;
	private ListView newsListView;
	private ArrayAdapter<String> keyWordsAdapter;
	private NewsAdapter adapter;
	private NewsController newsController;
	private LayoutInflater inflater;
	/**
	 * Next page number to request: reset to 1 when a search begins and raised by one after each
	 * successful page, so it holds 2 once the first page is shown.
	 */
	private AtomicInteger currentPageToLoad = new AtomicInteger(1);
	/**
	 * Cleared when a load-more returns an empty page and set again by each new search; while it is
	 * false, onLoadMore only ends the footer and shows a toast.
	 */
	private boolean hasMore = true;
	/**
	 * True while a LoadMoreNews runs, so a second load-more is refused until that task's
	 * onPostExecute clears it.
	 */
	private boolean isLoadMore = false;
	/**
	 * Set by pull-to-refresh; LoadFirstPageNews then ends the pull-down header instead of handling
	 * the progress bar, and load-more is refused while it is set.
	 */
	private boolean isRefresh = false;
	String keyValue;
	/**
	 * Trimmed query sent with every page request; it is set before a first-page load starts and is
	 * read again by later load-more calls.
	 */
	private String keyWordString;
	private ImageDownloader downloader;

	/**
	 * Rows behind NewsAdapter: replaced by the first-page list and extended by each load-more
	 * page.
	 */
	private List<News> searchNewsList;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("资讯搜索");

		// The tasks below call this controller from their background threads.
		newsController = new NewsController("http://api.news.example/yggk/v1/json");
		inflater = LayoutInflater.from(this);
		downloader = getDownLoader();
		searchNewsList = new ArrayList<News>();
		adapter = new NewsAdapter();
		// newsListView must already be bound here, so initUI has to have set up the layout before
		// this point.
		newsListView.setAdapter(adapter);
		newsListView.setOnItemClickListener(adapter);

		// 搜索关键字可由调用方传入，需在控制器创建后再开始加载
		keyValue=getIntent().getStringExtra("keys");
		// A null or blank extra starts no search; otherwise the trimmed text both fills the input
		// and becomes the query.
		if (keyValue!=null&&!keyValue.trim().equals("")) {
			keyWordString=keyValue.trim();
			keyWordEditText.setText(keyValue.trim());
			getFirstPageNews();
		}

		// Suggestions are loaded on every start, whether or not a search was launched.
		loadKeyWords load=new loadKeyWords();
		load.execute();
	}

	/**
	 * Each call starts a new first-page task; the button stays unclickable until that task ends,
	 * but a refresh can still start another.
	 */
	private void getFirstPageNews() {
		LoadFirstPageNews loadNews=new LoadFirstPageNews();
		loadNews.execute();
	}

    @Override
    public void onClick(View v) {
	   switch (v.getId()) {
	case R.id.news_search_confirme_button:
		// Only a non-empty trimmed input starts a search; an empty one leaves the current results
		// shown.
		keyWordString = keyWordEditText.getText().toString().trim();
		if (!keyWordString.equals("")) {
			getFirstPageNews();
		}
		break;

	default:
		break;
	}
    }

	/**
	 * Returns 0 on success, -1 on an IOException, or the server's error code; only 0 changes the
	 * UI, so a failure leaves the input without suggestions.
	 */
	class loadKeyWords extends AsyncTask<Void, Void, Integer> {

		private List<KeyWord> keyWordsList;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				keyWordsList = newsController.getKeyWords();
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
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 0:// 获取成功

			    // Copies each KeyWord's keyword text into an array so the ArrayAdapter can offer
			    // them as drop-down suggestions.
			    String [] keys=new String[keyWordsList.size()];
			    for(int i=0;i<keyWordsList.size();i++){
			    	keys[i]=keyWordsList.get(i).keyword;
			    }
			    keyWordsAdapter=new ArrayAdapter<String>(NewsSearchActivity.this, 
			    android.R.layout.simple_list_item_1,keys);
			    keyWordEditText.setAdapter(keyWordsAdapter);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Binds searchNewsList to rows, choosing the layout and holder class from News.type, and opens
	 * a detail screen on tap.
	 */
	class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			return searchNewsList.size();
		}

		@Override
		public int getViewTypeCount() {
			// Five layouts, so every News.type has to be 0 to 4 for list recycling to hand back a
			// row of the matching layout.
			return 5;
		}

		@Override
		public int getItemViewType(int position) {
			News news = (News) getItem(position);
			return news.type;
		}

		@Override
		public Object getItem(int position) {
			return searchNewsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderNewsOnlyTitle holderNewsTitle = null;
			ViewHolderNewsWithSummary holderNewsSummary = null;
			ViewHolderNewsWithPic holderNewsPic = null;
			ViewHolderNewsImages holderNewsimages = null;
			ViewHolderNewsVideo holderNewsVideo = null;

			// Example: a type 1 item either inflates the small-picture layout and stores a new
			// ViewHolderNewsWithPic as the tag, or takes that holder back from a recycled row's
			// tag; the last switch then fills it.
			int type = getItemViewType(position);
			News news = (News) getItem(position);
			if (convertView == null) {
				switch (type) {
				case 0:// 有标题简介

					convertView = inflater.inflate(
							R.layout.listitem_news_with_summary, parent, false);
					holderNewsSummary = new ViewHolderNewsWithSummary();

					holderNewsSummary.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview_news_item);
					holderNewsSummary.dateTextView = (TextView) convertView
							.findViewById(R.id.date_textview_news_item);
					holderNewsSummary.summaryTextView = (TextView) convertView
							.findViewById(R.id.summary_textview_news_item);
					holderNewsSummary.fbTextView = (TextView) convertView
							.findViewById(R.id.fb_textview_news_item);
					convertView.setTag(holderNewsSummary);

					break;
				case 1:// 有标题小图简介

					convertView = inflater.inflate(
							R.layout.listitem_news_with_pic, parent, false);
					holderNewsPic = new ViewHolderNewsWithPic();
					holderNewsPic.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview_news_item);
					holderNewsPic.dateTextView = (TextView) convertView
							.findViewById(R.id.date_textview_news_item);
					holderNewsPic.summaryTextView = (TextView) convertView
							.findViewById(R.id.summary_textview_news_item);
					holderNewsPic.fbTextView = (TextView) convertView
							.findViewById(R.id.fb_textview_news_item);
					holderNewsPic.imageView = (ImageView) convertView
							.findViewById(R.id.pic_imageview_news_item);
					convertView.setTag(holderNewsPic);
					break;
				case 2://3图
					
					convertView = inflater.inflate(
							R.layout.listitem_news_images, parent, false);
					holderNewsimages = new ViewHolderNewsImages();
					holderNewsimages.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview_news_item);
					holderNewsimages.dateTextView = (TextView) convertView
							.findViewById(R.id.date_textview_news_item);
					holderNewsimages.fbTextView=(TextView) convertView.findViewById(R.id.fb_textview_news_item);
					holderNewsimages.imageView01 = (ImageView) convertView
							.findViewById(R.id.image01_news_item);
					holderNewsimages.imageView02 = (ImageView) convertView
							.findViewById(R.id.image02_news_item);
					holderNewsimages.imageView03 = (ImageView) convertView
							.findViewById(R.id.image03_news_item);
					convertView.setTag(holderNewsimages);
					break;
				case 3:// 仅标题
					convertView = inflater.inflate(
							R.layout.listitem_news_title_only, parent, false);
					holderNewsTitle = new ViewHolderNewsOnlyTitle();
					holderNewsTitle.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview_news_item);
					holderNewsTitle.dateTextView = (TextView) convertView
							.findViewById(R.id.date_textview_news_item);
					holderNewsTitle.fbTextView=(TextView) convertView.findViewById(R.id.fb_textview_news_item);
					convertView.setTag(holderNewsTitle);
					break;
				case 4:// 视频 有标题简介
					convertView = inflater.inflate(R.layout.listitem_news_video,
							parent, false);
					holderNewsVideo = new ViewHolderNewsVideo();
					holderNewsVideo.titleTextView = (TextView) convertView
							.findViewById(R.id.title_textview_news_item);
					holderNewsVideo.dateTextView = (TextView) convertView
							.findViewById(R.id.date_textview_news_item);
					holderNewsVideo.summaryTextView = (TextView) convertView
							.findViewById(R.id.summary_textview_news_item);
					holderNewsVideo.fbTextView=(TextView) convertView.findViewById(R.id.fb_textview_news_item);
					holderNewsVideo.imageView = (ImageView) convertView
							.findViewById(R.id.pic_imageview_news_item);
					convertView.setTag(holderNewsVideo);

					break;
				default:
					break;
				}

			} else {
				switch (type) {
				case 0:// 有标题简介

					holderNewsSummary = (ViewHolderNewsWithSummary) convertView
							.getTag();
					break;
				case 1:// 有标题小图简介

					holderNewsPic = (ViewHolderNewsWithPic) convertView.getTag();
					break;
				
				case 2://3图
					
					holderNewsimages = (ViewHolderNewsImages) convertView.getTag();
					break;
				case 3:// 仅标题

					holderNewsTitle = (ViewHolderNewsOnlyTitle) convertView
							.getTag();
					break;
				case 4:// 视频 有标题简介

					holderNewsVideo = (ViewHolderNewsVideo) convertView.getTag();
					break;
				default:
					break;
				}

			}
			switch (type) {
			case 0:// 有标题简介

				holderNewsSummary.setNews(news);
				break;
			case 1:// 有标题小图简介

				holderNewsPic.setNews(news);
				break;
				
			case 2://3图
				
				holderNewsimages.setNews(news);
				break;	
			case 3:// 仅标题

				holderNewsTitle.setNews(news);
				break;
			case 4:// 视频 有标题简介

				holderNewsVideo.setNews(news);
				break;
			default:
				break;
			}

			return convertView;
		}

		// 一个图片 文字简介
		class ViewHolderNewsWithPic {
			TextView titleTextView;
			TextView dateTextView;
			TextView summaryTextView;
			TextView fbTextView;
			ImageView imageView;

			/**
			 * Expects imglist to hold at least one entry, since the first image is fetched without
			 * a size check.
			 */
			void setNews(News news) {
				titleTextView.setText(news.title);
				dateTextView.setText(news.date);
				summaryTextView.setText(news.summary);
				setFb(news.is_hot, fbTextView);
				downloader.download(news.imglist.get(0).image_url, imageView);
			}
		}

		// 三个图片
		class ViewHolderNewsImages {
			TextView titleTextView;
			TextView dateTextView;
			TextView fbTextView;
			ImageView imageView01;
			ImageView imageView02;
			ImageView imageView03;

			/**
			 * Fills up to three image slots, one per imglist entry; with two entries only the
			 * first two slots are requested.
			 */
			void setNews(News news) {
				titleTextView.setText(news.title);
				dateTextView.setText(news.date);
				setFb(news.is_hot, fbTextView);
				if (news.imglist.size()>0) {
					downloader.download(news.imglist.get(0).image_url, imageView01);
				}
				if (news.imglist.size()>1) {
					downloader.download(news.imglist.get(1).image_url, imageView02);
				}
				if (news.imglist.size()>2) {
					downloader.download(news.imglist.get(2).image_url, imageView03);
				}

			}
		}

		// 视频
		class ViewHolderNewsVideo {
			TextView titleTextView;
			TextView dateTextView;
			TextView summaryTextView;
			TextView fbTextView;
			ImageView imageView;

			/**
			 * Like the picture row, needs at least one imglist entry for the thumbnail.
			 */
			void setNews(News news) {
				titleTextView.setText(news.title);
				dateTextView.setText(news.date);
				summaryTextView.setText(news.summary);
				setFb(news.is_hot, fbTextView);

				downloader.download(news.imglist.get(0).image_url, imageView);
			}
		}

		// 有标题简介
		class ViewHolderNewsWithSummary {
			TextView titleTextView;
			TextView dateTextView;
			TextView summaryTextView;
			TextView fbTextView;

			void setNews(News news) {
				titleTextView.setText(news.title);
				dateTextView.setText(news.date);
				summaryTextView.setText(news.summary);
				setFb(news.is_hot, fbTextView);
			}
		}

		// 仅标题
		class ViewHolderNewsOnlyTitle {
			TextView titleTextView;
			TextView dateTextView;
			TextView fbTextView;

			void setNews(News news) {
				titleTextView.setText(news.title);
				dateTextView.setText(news.date);
				setFb(news.is_hot, fbTextView);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The clicked position is reduced by one before lookup, so position 1 maps to the
			// first item of searchNewsList.
			News news = (News) getItem(position - 1);
			// Three-image items open the image detail screen with only title and id; types 0, 1, 3
			// and 4 open the web screen with link, id, title and date.
			switch (news.type) {
			case 0:
			case 1:
			case 3:
			case 4:
				Intent intent = new Intent(NewsSearchActivity.this,
						NewsDetailWebActivity.class);
				intent.putExtra("news_url", news.link_url);
				intent.putExtra("news_id", news.id);
				intent.putExtra("news_title",news.title);
				intent.putExtra("news_date",news.date);
				startActivity(intent);
				break;
			case 2:
				Intent imageIntent=new Intent(NewsSearchActivity.this,NewsDetailImageActivity2.class);
				imageIntent.putExtra("news_title",news.title);
				imageIntent.putExtra("news_id", news.id);
				startActivity(imageIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取第一页新闻信息
	 * 
	 */
	class LoadFirstPageNews extends AsyncTask<Void, Void, Integer> {
		/**
		 * Starts empty and is replaced by the server's page 1 on success.
		 */
		List<News> list = new ArrayList<News>();
		/**
		 * Counter value taken before the reset, put back if the request fails.
		 */
		int nextPage;

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Always asks for page 1 with the current keyWordString.
				list = newsController.getSerachNews(keyWordString, 1,
						SIZE_PER_PAGE);
			} catch (IOException e) {
				return -1;
			} catch (ResultErrorException e) {
				return e.errCode;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result==0) {
				// The counter goes from 1 to 2, so the first load-more asks for page 2.
				currentPageToLoad.incrementAndGet();
				searchNewsList=list;
				adapter.notifyDataSetChanged();
			}else{
				// Example: with pages 1 to 3 loaded the counter was 4, so it is set back to 4 and
				// load-more continues at page 4 of the list still shown.
				currentPageToLoad.set(nextPage);
				showToast(ErrHandler.getInfoFromInt(result));
			}
			// A refresh ends the pull-down header and clears its flag; a button or launch search
			// hides the progress bar that onPreExecute showed.
			if (isRefresh) {
				isRefresh=false;
				mPullDownView.onRefreshComplete();
			}else{
				if (mProgressBar != null&&mProgressBar.getVisibility()==View.VISIBLE){
					mProgressBar.setVisibility(View.GONE);
				}
			}
			// Reopens the button that onPreExecute disabled, whatever the result.
			searchButton.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled so a second button search cannot start while this one runs.
			searchButton.setClickable(false);
			// Resets paging before the request, so a later load-more counts from this search; a
			// failed request gives the old counter back, as the old list stays.
			nextPage = currentPageToLoad.getAndSet(1);
			// A new search may have more pages even if the previous one ran out.
			hasMore=true;
			if (!isRefresh) {
				if (mProgressBar != null&&mProgressBar.getVisibility()==View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Fetches the page number passed to execute and appends it to searchNewsList.
	 */
	class LoadMoreNews extends AsyncTask<Integer, Void, Integer> {
		List<News> list = new ArrayList<News>();
		int page;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Kept so onPostExecute can compare it with the counter.
			page = params[0];
			try {
				list = newsController.getSerachNews(keyWordString,
						params[0], SIZE_PER_PAGE);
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
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Cleared first, so any outcome lets the next load-more start.
			isLoadMore = false;
			// A new search started meanwhile has moved the counter: this page is not of its list.
			if (result == 0 && page == currentPageToLoad.get()) {
				currentPageToLoad.incrementAndGet();
				// An empty page marks the end of the results: hasMore turns false, and later
				// load-more calls only end the footer.
				if (list.size() != 0) {
					searchNewsList.addAll(list);
				} else {
					hasMore = false;
					showToast("无更多新闻");
				}
				adapter.notifyDataSetChanged();
			} else if (result != 0) {
				showToast(ErrHandler.getInfoFromInt(result));
			}
			// The footer is ended on every outcome, including a dropped page.
			mPullDownView.onLoadMoreComplete();
		}
	}

	@Override
	public void initUI() {
		// Binds every view that onCreate and the tasks use; mProgressBar is null-checked before
		// each use.
		setContentView(R.layout.activity_news_search);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_news_search);
		keyWordEditText = (AutoCompleteTextView) findViewById(R.id.news_search_key_words_editText);
		searchButton = (Button) findViewById(R.id.news_search_confirme_button);
		mPullDownView = (PullDownListView) findViewById(R.id.news_search_pulldownlistview);
		newsListView = (ListView) findViewById(R.id.news_search_listview);

		searchButton.setOnClickListener(this);
		mPullDownView.setRefreshListioner(this);
		// With auto load-more on, reaching the end of the list calls onLoadMore.
		mPullDownView.setAutoLoadMore(true);
	}

	@Override
	public void onRefresh() {
		// Set before the task starts so that its onPreExecute skips the progress bar.
		isRefresh=true;
		getFirstPageNews();
	}

	@Override
	public void onLoadMore() {
		if (hasMore) {
			// Refused while another load-more or a refresh runs; in that case only a toast is
			// shown.
			if (!isLoadMore && !isRefresh) {
				isLoadMore = true;
				LoadMoreNews loadMore = new LoadMoreNews();
				// Passes the counter's value at this moment; the task checks it again when done.
				loadMore.execute(currentPageToLoad.get());
			} else {
				showToast("正在加载");
			}
		} else {
			mPullDownView.onLoadMoreComplete();
			showToast("无更多搜索结果");
		}
	}

	/**
	 * Maps is_hot to the corner label: 0 hides the view, 1 to 4 show it with a label text each,
	 * and any other value leaves its visibility and text unchanged.
	 */
	private void setFb(int isHot, TextView textView) {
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
		default:
			break;
		}
	}
}
