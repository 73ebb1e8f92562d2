/*
 * Builds the home screen: two headline slots, a one-line hint item, a search box with keyword
 * suggestions, and shortcut tiles. onCreateView wires the views, then starts the keyword task and
 * loads the headlines. With a connection, LoadTNews fetches the headlines and the hint item,
 * writes both to file caches and fills the views. Without one, the same views are filled from
 * those caches. Clicks on tiles and headlines go to the host activity if it implements
 * onHomeClickListener. Both tasks return 0 for success, -1 for an I/O failure, or the server's
 * error code.
 */
package cn.ralvirel.yggk.main.home.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.entity.news.KeyWord;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.ConstantCol;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.main.BaseFragment;
import cn.ralvirel.yggk.main.news.NewsSearchActivity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexFragment extends BaseFragment implements
		android.view.View.OnClickListener {
	/** 首页新闻中的数据相关变量   begin */
	private List<News> newsList  = new ArrayList<News>();
	/**
	 * Only the first entry is shown: its title goes into hintText and its date into dateStr.
	 */
	private List<News> hintList  = new ArrayList<News>();
	// TNews设置为两条
	private TextView ttTitle1, ttTitle2, ttDescription1, ttDescription2;
	// 主要代表新闻标题
	private TextView hintText;
	public final static String DATE_STR = "dateStr";
	/**
	 * The date of the hint item currently shown; it is set every time hintText is set.
	 */
	private String dateStr;
	/**  首页新闻中的数据相关变量   end */
	
	/** 首页新闻中控件相关变量   begin */
	private View rootView;
	private LinearLayout toutiao1, toutiao2;
	private LinearLayout zhengce, plan, query, subject, school, major;
	private AutoCompleteTextView keyWordEditText;
	private ArrayAdapter<String> keyWordsAdapter;
	private ImageView searchView;
	
	/**  首页新闻中控件相关变量   end */
	
	private NewsController newsController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 首页新闻 begin */
		// 控制层
		newsController = new NewsController("http://api.exam-service.example/yggk/v1/json");
		// Two caches: one for headlines, one for the list stored under ConstantCol.RILI_COL.
		fileCache = new FileCache(getActivity());
		// The two instances are kept apart only by the methods used on them: getTNews/saveTNews on
		// the first, getNews/saveNews with a column on the second.
		fileCache2 = new FileCache(getActivity());
		/** 首页新闻  end */
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout params on the root of fragment_index are
		// ignored.
		rootView = inflater.inflate(R.layout.fragment_index, null);
		/** 初始化控件, 首页新闻相关*/
		initUI();
		/** 请求资源,并绑定 */
		LoadKeyWords loadKeyWords = new LoadKeyWords();
		loadKeyWords.execute();
		loadTNews();
		return rootView;
	}
	
	/** 首页新闻  */
	/**
	 * 初始化界面上的各种控件对象,并设置监听器
	 */
	public void initUI() {
		hintText = (TextView) rootView.findViewById(R.id.hint_news);
		hintText.requestFocus();
		searchView = (ImageView)rootView.findViewById(R.id.news_search_button);
		keyWordEditText = (AutoCompleteTextView) rootView.findViewById(R.id.search_key_words_editText);
		ttTitle1 = (TextView) rootView
				.findViewById(R.id.toutiao_title1);
		ttTitle2 = (TextView) rootView
				.findViewById(R.id.toutiao_title2);
		ttDescription1 = (TextView) rootView
				.findViewById(R.id.toutiao_description1);
		ttDescription2 = (TextView) rootView
				.findViewById(R.id.toutiao_description2);

		toutiao1 = (LinearLayout) rootView.findViewById(R.id.toutiao1);
		toutiao2 = (LinearLayout) rootView.findViewById(R.id.toutiao2);

		zhengce = (LinearLayout) rootView.findViewById(R.id.zhengce_item);
		plan = (LinearLayout) rootView.findViewById(R.id.jihua_item);
		subject = (LinearLayout) rootView.findViewById(R.id.zhuanti_item);
		school = (LinearLayout) rootView.findViewById(R.id.yuanxiao_item);
		major = (LinearLayout) rootView.findViewById(R.id.zhuanye_item);
		query = (LinearLayout) rootView.findViewById(R.id.chaxun_item);
		query.setOnClickListener(this);
		major.setOnClickListener(this);
		school.setOnClickListener(this);
		subject.setOnClickListener(this);
		plan.setOnClickListener(this);
		zhengce.setOnClickListener(this);
		toutiao1.setOnClickListener(this);
		toutiao2.setOnClickListener(this);
		searchView.setOnClickListener(this);
		// Any editor action, even with an empty query, starts NewsSearchActivity with the text
		// under "keys". Returning true consumes the action.
		keyWordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Intent intent = new Intent();
				String textValue = keyWordEditText.getText().toString();
				intent.putExtra("keys", textValue);
				intent.setClass(getActivity(), NewsSearchActivity.class);
				startActivity(intent);
				return true;
			}
		});
	}
	
	FileCache fileCache;
	FileCache fileCache2;

	/**
	 * 请求网络  头条新闻
	 */
	private void loadTNews() {
		// Only the offline path reads the caches, which hold what the last successful LoadTNews
		// saved. On the online path a failed fetch leaves the views unchanged and only shows a
		// toast.
		if(isNetworkConnected()) {
			LoadTNews loadNews = new LoadTNews();
			loadNews.execute(0);
		}else {
			showToast("无网络连接");
			newsList.clear();
			// 从cache中读取新闻数据
			newsList.addAll(fileCache.getTNews());
	
			// An empty cache changes nothing; a single headline fills only the first slot.
			if(newsList == null || newsList.size() == 0) {
				
			}else {
				// substringTNews shortens the cached News object itself, so the item inside
				// newsList is changed.
				News news1 = newsList.get(0);
				news1 = substringTNews(news1);
				ttTitle1.setText(news1.title);
				ttDescription1.setText(news1.summary);
				if(newsList.size() > 1) {
					News news2 = substringTNews(newsList.get(1));
					ttTitle2.setText(news2.title);
					ttDescription2.setText(news2.summary);
				}
			}
			
			hintList.clear();
			// 从cache中读取新闻数据
			hintList.addAll(fileCache2.getNews(ConstantCol.RILI_COL));
			
			if(hintList == null || hintList.size() == 0) {
				
			}else {
				News n = hintList.get(0);
				hintText.setText(n.title);
				dateStr = n.date;
			}
		}
	}
	
	// 对title和summary进行长度限制
	public News substringTNews(News news) {
		// returnNews is the same object as news, so the caller's item is changed in place.
		// Example: a 30-character title becomes its first 21 characters plus "...", 24 in all, and
		// a title of 21 characters or fewer is kept. Calling it again gives the same text, because
		// the first 21 characters followed by "..." cut back to the same result. Summaries use a
		// limit of 40 in the same way.
		News returnNews = news;
		String temp = news.title;
		if(temp.length() > 21) {
			temp = temp.substring(0, 21);
			temp = temp + "...";
		}
		returnNews.title = temp;
		temp = news.summary;
		if(temp.length() > 40) {
			temp = temp.substring(0, 40);
			temp = temp + "...";
		}
		returnNews.summary = temp;
		return returnNews;
	}
	
	/** begin 异步获取头条 */
	class LoadTNews extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Empty until doInBackground assigns them. onPostExecute reads them only when the result
		 * is 0.
		 */
		List<News> news = new ArrayList<News>();
		List<News> hints = new ArrayList<News>();
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// 首先，获取头条消息
				news = newsController.getNews(params[0], 0, 9);
				
				// 将新闻数据保存到cache中
				fileCache.saveTNews(news);
				// 然后，获取news中的最新的消息
				hints = newsController.getNews(ConstantCol.RILI_COL, 1, 1);
				// Both requests reached the caches, so the offline path will find this data.
				fileCache2.saveNews(ConstantCol.RILI_COL, hints);
				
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
			switch (result) {
			case 0:

				// An empty result keeps whatever headlines are already shown. A single headline
				// fills only the first slot.
				if(news.size() == 0) {
					
				}else {
					newsList.clear();
					newsList.addAll(news);
					News news1 = newsList.get(0);
					news1 = substringTNews(news1);
					ttTitle1.setText(news1.title);
					ttDescription1.setText(news1.summary);
					if(newsList.size() > 1) {
						News news2 = substringTNews(newsList.get(1));
						ttTitle2.setText(news2.title);
						ttDescription2.setText(news2.summary);
					}
				}
				// An empty hint result keeps the hint text and dateStr that are already shown.
				if(hints.size() == 0) {
					
				}else {
					hintList.clear();
					hintList.addAll(hints);
					News n = hintList.get(0);
					hintText.setText(n.title);
					dateStr = n.date;
				}
				
				break;

			default:
				// On failure there is no fallback to the caches here; only the toast is shown.
				showToast(ErrHandler.getInfoFromInt(result));
				break;
			}
		}
	}
	
	/** end */
	
	/**
     * 判断是否有可用的网络连接
     */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(getActivity().CONNECTIVITY_SERVICE);
        // With no active network the method returns false; otherwise it returns isAvailable.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
	
	/**
	 * The host activity implements this to receive clicks on the tiles and headlines.
	 */
	public interface onHomeClickListener {
		void homeClick(View view);
	}

	@Override
	public void onClick(View v) {
		// If the activity does not implement the interface, the click is dropped.
		if (getActivity() instanceof onHomeClickListener) {
			((onHomeClickListener) getActivity()).homeClick(v);
		}
	}
	
	class LoadKeyWords extends AsyncTask<Void, Void, Integer>{
		
		/**
		 * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground has finished.
		 */
		private List<KeyWord> keyWordsList = new ArrayList<KeyWord>();

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				keyWordsList.clear();
				keyWordsList.addAll(newsController.getKeyWords());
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
			switch (result) {
			case 0:
				// One suggestion per KeyWord, in the order the server returned them. An empty list
				// gives an adapter with no suggestions.
				String[] keys = new String[keyWordsList.size()];
				for(int i=0; i<keyWordsList.size(); i++){
					keys[i] = keyWordsList.get(i).keyword;
				}
				// The field's own context: getActivity() is null once the user has left the screen.
				keyWordsAdapter = new ArrayAdapter<String>(keyWordEditText.getContext(), 
						R.layout.list_item_spinner_dropdown, R.id.txt_spinner_dropdown,
						keys);
				keyWordEditText.setAdapter(keyWordsAdapter);
				
				break;

			// A failure leaves the box without suggestions and shows no toast.
			default:
				break;
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	
	/** 从时间字符串获得日期 */
	public Date formatDate(String str) {
		// 用来执行日期时间的格式化
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// Returns null when str does not match "yyyy/MM/dd", so callers have to check. A new
		// SimpleDateFormat is made on each call, so no instance of that non-thread-safe class is
		// shared.
		Date date = null;
		try {
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
}
