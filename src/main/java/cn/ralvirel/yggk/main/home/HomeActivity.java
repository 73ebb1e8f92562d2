/*
 * Portrait screen that hosts the news home fragment below a small action bar whose back button
 * closes the activity. It also gives its fragments the application-wide image downloader and file
 * cache, and lets them show or hide a progress bar. Pause and resume are reported to StatService.
 */
package cn.ralvirel.yggk.main.home;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.main.news.NewsHomeFragment;

import com.baidu.mobstat.StatService;

public class HomeActivity extends FragmentActivity{
	private NewsHomeFragment newsFragment;
	private ProgressBar mProgressBar;
	private TextView titleTextView;
	private Button backbutton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.frame_content);
		// Called after setContentView, because it looks up the back button in that layout.
		initActionbar();
		
		newsFragment = new NewsHomeFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment frame_content already holds, so only the news fragment
		// is shown there.
		fragmentTransaction.replace(R.id.frame_content, newsFragment);
		fragmentTransaction.show(newsFragment);
		fragmentTransaction.commit();
		
		titleTextView = (TextView) findViewById(R.id.title_textview_actionbar);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_home_activity);
	}
	
	private void initActionbar(){
		backbutton = (Button) findViewById(R.id.back_button_in_actionbar);
		backbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		titleTextView = (TextView) findViewById(R.id.title_textview_actionbar);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Every onResume report below is matched by this onPause report.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	/*
	 * 图片下载器
	 */
	public  ImageDownloader getDownloader(){
		// The cast needs the application class to be YggkApplication; otherwise it throws
		// ClassCastException.
		YggkApplication yggk = (YggkApplication) getApplication();
		return yggk.getImageDownloader();
	}
	/**
	 * 文字缓存
	 */
	public FileCache getFileCache(){
		YggkApplication yggk = (YggkApplication) getApplication();
		return yggk.getFileCache();
	}
	
	public void hideProcessBar(){
		// Both bar methods do nothing if the bar was not found in the layout or is already in the
		// wanted state.
		if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void showProcessBar() {
		if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

}
