/*
 * Shows the school screen: a fragment placed in onCreate and a set of tappable school names added
 * to a FlowLayout. initUI sets the layout and loads the names. With a network, LoadHotSchool
 * fetches them off the main thread, caches them under SCHOOL_COL and adds the views in
 * onPostExecute. Without one, the cached list is added at once. Each name opens GxxxBodyActivity
 * with a SchoolItem built from the news entry, whose author field holds the school id and whose
 * title holds its name.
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
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.ConstantCol;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.main.home.fragment.MeFragment;
import cn.ralvirel.yggk.main.school.GxxxBodyActivity;
import cn.ralvirel.yggk.main.school.SchoolHomeFragment;
import cn.ralvirel.yggk.ui.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SchoolActivity extends BaseActivity {

	private FlowLayout flowLayout;
	
	/**
	 * Entries currently shown; both load paths clear it before refilling it.
	 */
	private List<News> newsList =new ArrayList<News>();
	private NewsController controller;
	private FileCache fileCache;
	
	/**
	 * One wrap-content size shared by every name view, so each view is only as large as its text.
	 */
	private ViewGroup.LayoutParams la;
	private String codeName;
	private String name;
	/**
	 * Filled only on the online path, so its click handler can look a school up by the text it
	 * displays.
	 */
	private List<SchoolItem> schoolList = new ArrayList<SchoolItem>();
	private SchoolItem schoolItem;
	
	private SchoolHomeFragment schoolHomeFragment;
	private MeFragment meFragment;
	private android.support.v4.app.FragmentManager fragmentManager;
	private android.support.v4.app.FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("院校");
		schoolHomeFragment = new SchoolHomeFragment();
		meFragment = new MeFragment();
		fragmentManager = getSupportFragmentManager();
		// The fragment replaces whatever R.id.school_farame holds; commit schedules the change
		// rather than running it at once.
		fragmentTransaction = fragmentManager.beginTransaction();  
		fragmentTransaction.replace(R.id.school_farame, schoolHomeFragment);  
		fragmentTransaction.show(schoolHomeFragment);  
		fragmentTransaction.commit();
	}

	@Override
	protected void initUI() {
		fileCache = new FileCache(this);
		controller = new NewsController("http://app.exam-portal.example/yggk/v1/json");
		setContentView(R.layout.activity_school);
		// setContentView must come first, or findViewById returns null and flowLayout is null.
		flowLayout = (FlowLayout)findViewById(R.id.recomm_warp_comm_add); 
		la = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Runs last because both load paths use fileCache, controller, flowLayout and la, which
		// are set just above.
		loadHotSchools();
	}
	private void loadHotSchools() {
		if(isNetworkConnected()){
			LoadHotSchool loadHotSchool = new LoadHotSchool();
			loadHotSchool.execute();
		}else{
			showToast("无网络连接");
			// Uses the same key SCHOOL_COL that LoadHotSchool saves under, so offline this shows the
			// list from the last successful download.
			this.newsList.clear();
			this.newsList.addAll(fileCache.getNews(ConstantCol.SCHOOL_COL));
			if(newsList!=null){
				for (int i = 0; i < newsList.size(); i++) {
					News news = new News();
					news = newsList.get(i);
					TextView textView = new TextView(this);
					codeName = news.author;
					name = news.title;
					// Copied into finals so each listener keeps its own entry's id and name; the
					// codeName and name fields are overwritten on every pass of the loop.
					final String schoolId = news.author;
					final String schoolName = news.title;
					textView.setLayoutParams(la);
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							SchoolItem intentItem = new SchoolItem();
							intentItem.school_id = schoolId;
							intentItem.school_name = schoolName;
							// putExtra only accepts a SchoolItem if it is Serializable or
							// Parcelable.
							intent.putExtra("Intent_SCHOOL_ITEM", intentItem);
							intent.setClass(SchoolActivity.this, GxxxBodyActivity.class);
							startActivity(intent);
						}
					});
					textView.setText(news.title);
					textView.setTextColor(Color.parseColor("#FF2BB24C"));
					textView.setTextSize(16);
					flowLayout.addView(textView);
				}
			}
		}
	}
	@Override
	public FileCache getFileCache() {
		YggkApplication application = (YggkApplication) getApplication();
		return application.getFileCache();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			// With no active network, getActiveNetworkInfo returns null and this returns false,
			// which sends callers to the cache.
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread, so list is
	 * filled before the UI reads it.
	 */
	class LoadHotSchool extends AsyncTask<Void , Void , Integer>{
		
		List<News> list = new ArrayList<News>();
		@Override
		protected Integer doInBackground(Void... v) {
			try {
				list = controller.getNews(ConstantCol.SCHOOL_COL, 1, 9);
				// Saving happens only after getNews returns, so a thrown exception leaves the
				// earlier cache for the offline path.
				fileCache.saveNews(ConstantCol.SCHOOL_COL, list);
			}catch (IOException e) {
				e.printStackTrace();
				// Result codes: 0 is success, -1 is an I/O failure, and any other value is the
				// server's errCode, turned into a message by ErrHandler in onPostExecute.
				return -1;
			}catch (ResultErrorException e) {
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == 0){
				// A successful but empty result leaves newsList and the shown views unchanged.
				if (list.size() != 0) {
					SchoolActivity.this.newsList.clear();
					newsList.addAll(list);
					for (int i = 0; i < newsList.size(); i++) {
						News news = new News();
						news = newsList.get(i);
						TextView textView = new TextView(SchoolActivity.this);
						codeName = news.author;
						name = news.title;
						textView.setLayoutParams(la);
						textView.setText(news.title);
						schoolItem = new SchoolItem();
						schoolItem.school_id = codeName;
						schoolItem.school_name = name;
						// Recorded here so the click handler can find this school later by its
						// name.
						schoolList.add(schoolItem);
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								TextView textView = (TextView) v;
								// Takes the first item whose school_name equals the tapped text.
								// If two schools share a name, the first one is sent; if none
								// match, the intent carries no item.
								for (int j = 0; j < schoolList.size(); j++) {
									if(textView.getText().toString().equals(schoolList.get(j).school_name)){
										intent.putExtra("Intent_SCHOOL_ITEM", schoolList.get(j));
										break;
									}
								}
								intent.setClass(SchoolActivity.this, GxxxBodyActivity.class);
								startActivity(intent);
							}
						});
						textView.setTextColor(Color.parseColor("#FF2BB24C"));
						textView.setTextSize(16);
						flowLayout.addView(textView);
					}
				}
			}else {
				showToast(ErrHandler.getInfoFromInt(result));
			}
		}
	}
}
