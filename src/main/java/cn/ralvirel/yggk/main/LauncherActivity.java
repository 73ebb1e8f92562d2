/*
 * Shows the launch screen, initializes ShareSDK and, when a network is available, runs CheckUpdate
 * in the background to fetch update info and the newest ad-column news, which it caches for later
 * offline starts. Offline, it shows the image of the cached news instead and schedules the move to
 * MainActivity after SPLASH_DISPLAY_LENGHT milliseconds. Online, onPostExecute shows the news
 * image (tapping it opens the linked page), then either schedules the same delayed move or, when
 * an update is reported, shows a non-cancelable update dialog. Every delayed navigation goes
 * through mHandler, and onDestroy clears it so nothing fires after the activity is gone.
 */
package cn.ralvirel.yggk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ralvirel.yggk.AppUpdateService;
import cn.ralvirel.yggk.MainActivity;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.common.CommonController;
import cn.ralvirel.yggk.controller.entity.app.UpdateInfo;
import cn.ralvirel.yggk.controller.entity.subject.ImageUrl;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;
import cn.ralvirel.yggk.controller.util.ConstantCol;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.main.news.PushNewsDetailWebActivity;
import cn.sharesdk.framework.ShareSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 * 
 * 欢迎界面，版本更新以及ShareSDK的初始化
 */
public class LauncherActivity extends Activity {

	private final int SPLASH_DISPLAY_LENGHT = 4000; // 欢迎界面暂留时间

	/*Handler 处理延时，4000毫秒后跳转到首页 */
	private Handler mHandler;
	/*Toast*/
	private Toast mToast;
	/*CommonController 获取网络数据*/
	private CommonController controller;
	/*NewsController 获取网络数据*/
	private NewsController newsController;
	/*updateInfo 获取的更新中心数据*/
	private UpdateInfo updateInfo;
	
	/**
	 * Application-wide cache from YggkApplication; CheckUpdate writes the ad-column news into it
	 * and the offline path reads that news back.
	 */
	private FileCache fileCache;
	
	//欢迎界面图像显示
	private ImageView imageView ;
	
	/**
	 * Shared downloader from YggkApplication that loads the launch image into imageView.
	 */
	private ImageDownloader imageDownloader;

	/**
	 * Ad-column news being shown; only its first entry is used, filled from the cache when offline
	 * or from CheckUpdate's result when online.
	 */
	private List<News> newsList = new ArrayList<News>();

	/**
	 * Target page of the shown news; the tap-to-open listener is attached only when this is
	 * non-empty after a successful fetch.
	 */
	private String link = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		
		ShareSDK.initSDK(this);

		// Handler 处理欢迎界面延时跳转
		mHandler = new Handler();
		
		// Both controllers are built on the same JSON API base address.
		controller = new CommonController("http://api.exam-portal.example/yggk/v1/json");
		newsController = new NewsController("http://api.exam-portal.example/yggk/v1/json");
		fileCache = getFileCache();

		imageView = (ImageView) findViewById(R.id.imageview_launcher_activity);
		imageDownloader = getDownloader();

		// Only one branch decides navigation: online it happens in CheckUpdate.onPostExecute,
		// offline it is scheduled right here.
		if (isNetworkConnected()) {
			CheckUpdate checkUpdate = new CheckUpdate();
			checkUpdate.execute(getVersionCode());
		} else {
			showToast("无网络连接");
			newsList.clear();
			newsList.addAll(fileCache.getNews(ConstantCol.AD_COL));

			if (newsList != null && newsList.size() != 0) {
				News news = newsList.get(0);
				ImageUrl imgUrl = news.imglist.get(0);
				// The image URL is cut before its first '!', so for example 'a.jpg!small'
				// downloads 'a.jpg'; onPostExecute trims the URL the same way.
				String url = imgUrl.image_url.substring(0,
						imgUrl.image_url.indexOf("!"));
				if (url != null) {
					imageDownloader.download(url, imageView);
				}
				link = news.link_url2;
			}

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					goToHomeActivity();
				}
			}, SPLASH_DISPLAY_LENGHT);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending delayed navigation, so leaving early (for example after tapping the
		// image) does not also open MainActivity later.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 弹出Toast提示
	 * 
	 * @param text
	 *            Toast显示的内容
	 */
	public void showToast(String text) {
		// One Toast is kept and reused, so a new message replaces the shown text instead of
		// queueing another toast.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}

		mToast.show();
	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// No active network gives false; otherwise the answer is whether the active network is
		// available.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	public ImageDownloader getDownloader() {
		YggkApplication yggk = (YggkApplication) getApplication();
		return yggk.getImageDownloader();
	}
	
	public FileCache getFileCache() {
		YggkApplication yggk = (YggkApplication) getApplication();
		return yggk.getFileCache();
	}
	
	private String getVersionCode() {
		// If the package lookup fails, Integer.MAX_VALUE is sent to the update check as the
		// version string.
		int version = Integer.MAX_VALUE;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "" + version;
	}
	
	private void goToHomeActivity() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		// finish removes the launcher from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
	
	// 检测版本更新
	class CheckUpdate extends AsyncTask<String, Void, Integer> {
		
		/**
		 * Written in doInBackground and read in onPostExecute, which runs afterwards on the UI
		 * thread.
		 */
		List<News> news = new ArrayList<News>();

		@Override
		protected Integer doInBackground(String... params) {
			// Result codes: 0 when both calls succeed, -1 on an IOException, or the server's
			// errCode on a ResultErrorException; a failure in either call skips caching and leads
			// to the plain delayed navigation.
			try {

				// 获取更新信息
				updateInfo = controller.checkUpdate(params[0]);

				// 获取推送消息
				news = newsController.getNews(ConstantCol.AD_COL, 1, 1);
				// Saving here is what lets a later offline start show this same ad image.
				fileCache.saveNews(ConstantCol.AD_COL, news);

			} catch (IOException e) {
				// 网络错误
				e.printStackTrace();
				return -1;
			} catch (ResultErrorException e) {
				// 数据获取错误
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only 0 reaches the update check; every other code falls to default and goes home
			// after the delay.
			switch (result) {
			case 0:
				
				if (news != null && news.size() != 0) {
					newsList.clear();
					newsList.addAll(news);

					News news = newsList.get(0);
					ImageUrl imgUrl = news.imglist.get(0);
					String url = imgUrl.image_url.substring(0,
							imgUrl.image_url.indexOf("!"));
					if (url != null) {
						imageDownloader.download(url, imageView);
					}
					link = news.link_url2;

					if(!link.equals("")){
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("news_url", link);
								intent.setClass(LauncherActivity.this, PushNewsDetailWebActivity.class);
								startActivity(intent);
								// Finishing here triggers onDestroy, which cancels any pending
								// delayed move to MainActivity.
								finish();
							}
						});
					}

				}
				
				// 获取成功
				if (updateInfo.isupdate != 1) {
					// 如果没有更新，则进入主页
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							goToHomeActivity();
						}
					}, SPLASH_DISPLAY_LENGHT);
					
				} else {
					// 提示更新
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LauncherActivity.this);
					// The dialog takes the place of the delayed navigation: home is reached only
					// through Cancel, which exists only when forceupdate is not 1.
					builder.setTitle("发现新版本，是否更新");
					builder.setMessage(updateInfo.msglog);

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (updateInfo.url != null
											&& "".equals(updateInfo.url)) {
									}
									
									// 开启后台service进行新版本下载
									Intent updateIntent = new Intent(LauncherActivity.this,
											AppUpdateService.class);
									updateIntent.putExtra("download_path",
											updateInfo.url);
									// Starting the download service does not navigate anywhere;
									// the activity stays on screen.
									startService(updateIntent);
								}
							});
					
					// 非强制更新，多一个取消按钮
					if (updateInfo.forceupdate != 1) {
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										goToHomeActivity();
									}
								});
					}
					AlertDialog dialog = builder.create();
					
					// 返回键无法取消，并且点击其他区域dialog不会消失
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

				}
				break;
			default:
				// 默认与CANCEL相同操作，进入应用
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goToHomeActivity();
					}
				}, SPLASH_DISPLAY_LENGHT);
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
