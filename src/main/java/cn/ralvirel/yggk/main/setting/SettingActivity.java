/*
 * Shows the settings screen and acts on its rows: opening the profile-editing and about pages,
 * clearing the app cache, signing out by clearing WebView cookies, and checking for a new version.
 * For the version check, getVersionCode runs on the UI thread, then CheckUpdate fetches UpdateInfo
 * in the background into the shared updateInfo field, which onPostExecute reads to offer a dialog.
 * The push-news checkbox is loaded from Utils when the UI is built, and in onPause it is written
 * back and push is started or stopped.
 */
package cn.ralvirel.yggk.main.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.ralvirel.yggk.AppUpdateService;
import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.controller.common.CommonController;
import cn.ralvirel.yggk.controller.entity.app.UpdateInfo;
import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.main.AboutUsActivity;
import cn.ralvirel.yggk.main.BaseActivity;
import cn.ralvirel.yggk.main.UpdateUserInfoActivity;
import cn.ralvirel.yggk.receiver.Utils;

import com.baidu.android.pushservice.PushManager;

import java.io.File;
import java.io.IOException;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{
	private Button signOutButton;
	private CheckBox pushNewsCheckBox;
	private ProgressBar mProgressBar;
	private LinearLayout delCache;
	private LinearLayout aboutUs;
	private LinearLayout checkUpdate;
	private LinearLayout updateUserInfo;
	
	private CommonController controller;
	/**
	 * Written by CheckUpdate.doInBackground and read on the UI thread in onPostExecute and the
	 * dialog's button handler, which read it only after a result of 0.
	 */
	private UpdateInfo updateInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("用户设置");
		controller = new CommonController("http://app.portal.example/api/v1/json");
	}
	
	@Override
	protected void initUI()
	{
		setContentView(R.layout.activity_setting);
		signOutButton = (Button)findViewById(R.id.sign_out_button_setting_activity);
		mProgressBar = (ProgressBar)findViewById(R.id.progressbar_setting_activity);
		delCache = (LinearLayout)findViewById(R.id.del_cache_setting_activity);
		aboutUs = (LinearLayout)findViewById(R.id.about_us_setting_activity);
		checkUpdate = (LinearLayout)findViewById(R.id.check_update_setting_activity);
		pushNewsCheckBox = (CheckBox)findViewById(R.id.push_news_check_box_setting_activity);
		updateUserInfo = (LinearLayout)findViewById(R.id.update_user_info_setting_activity);
		signOutButton.setOnClickListener(this);
		delCache.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		updateUserInfo.setOnClickListener(this);
		// The checkbox keeps its layout default unless the stored state is false, so a stored
		// false is the only case changed here.
		if(!Utils.getCheckedState(getApplicationContext()))
		{
			pushNewsCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.update_user_info_setting_activity:
			Intent in = new Intent(SettingActivity.this,UpdateUserInfoActivity.class);
			startActivity(in);
			break;
		case R.id.del_cache_setting_activity:
			deleteFilesByDirectory(getCacheDir());
			// The toast appears only when every entry was removed; if any file or subdirectory
			// could not be deleted, nothing is shown.
			if(getCacheDir().list().length == 0)
				showToast("清除缓存成功");
			break;
		case R.id.about_us_setting_activity:
			Intent intent = new Intent(SettingActivity.this,AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.check_update_setting_activity:
			CheckUpdate checkUpdate = new CheckUpdate();
			// The version code becomes the task's only parameter, params[0].
			checkUpdate.execute(this.getVersionCode());
			break;
		case R.id.sign_out_button_setting_activity:
			// The sync manager is created before the cookie manager is fetched, as older platform
			// versions require.
			CookieSyncManager.createInstance(this);  
			CookieManager manager = CookieManager.getInstance();  
	        manager.removeAllCookie();
	        showToast("已退出登录");
			break;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Runs on every pause, so leaving the screen saves and applies the checkbox: push is
		// started only when the bind value is not 1, and stopped only when it is 1.
		if(pushNewsCheckBox.isChecked())
		{
			Utils.setCheckedState(getApplicationContext(),true);
			if(Utils.getBind(getApplicationContext()) != 1)
			{
				PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
			}
		}
		else
		{
			Utils.setCheckedState(getApplicationContext(),false);
			if(Utils.getBind(getApplicationContext()) == 1)
			{
				PushManager.stopWork(getApplicationContext());
			}
		}
	}
	
	/**
	 * Returns the installed version code as text for the update request; if the package is not
	 * found, the Integer.MAX_VALUE default is sent.
	 */
	private String getVersionCode()
	{  
		int versionCode = Integer.MAX_VALUE;  
		try  
		{  
			PackageManager packageManager = getPackageManager();  
			PackageInfo packageInfo;  
			packageInfo = packageManager.getPackageInfo("cn.ralvirel.yggk", 0);  
			versionCode = packageInfo.versionCode;  
		}
		catch (PackageManager.NameNotFoundException e)
		{  
			e.printStackTrace();  
		}
		return String.valueOf(versionCode);
	}
	
	
	/**
	 * Result codes: 0 means updateInfo was filled, -1 means an I/O failure, and any other value is
	 * the server's errCode, which ErrHandler turns into a message.
	 */
	class CheckUpdate extends AsyncTask<String, Void, Integer>
	{
		
		@Override
		protected Integer doInBackground(String... params)
		{
			try
			{
				updateInfo = controller.checkUpdate(params[0]);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return -1;
			} catch (ResultErrorException e)
			{
				e.printStackTrace();
				return e.errCode;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			switch(result)
			{
			case 0:
				if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
					mProgressBar.setVisibility(View.GONE);
				// An isupdate of 1 offers the update; any other value counts as already current.
				if(updateInfo.isupdate == 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setTitle("发现新版本，是否更新");
					builder.setMessage(updateInfo.msglog);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(updateInfo.url != null && "".equals(updateInfo.url))
							{
								
							}
							Intent updateIntent = new Intent(SettingActivity.this,AppUpdateService.class);
							updateIntent.putExtra("download_path", updateInfo.url);
							startService(updateIntent);
						}
					});
					// With forceupdate equal to 1 no cancel button is added, so confirm is the
					// only choice.
					if(updateInfo.forceupdate != 1)
					{
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								//just cancel the dialog
							}
						});
					}
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else
				{
					showToast("已是最新版本");
				}
				break;
			default:
				if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
					mProgressBar.setVisibility(View.GONE);
				showToast(ErrHandler.getInfoFromInt(result));
				break;
			}
			
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The bar is shown before the request and hidden in both branches of onPostExecute, so
			// it is visible only while the check runs.
			if(mProgressBar != null && mProgressBar.getVisibility() == View.GONE)
				mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Empties a directory depth first: each subdirectory is cleared by recursion before its own
	 * delete, because File.delete fails on a non-empty directory. The directory passed in is kept,
	 * and null, missing or non-directory input does nothing.
	 */
	private static void deleteFilesByDirectory(File directory)
	{
		if (directory != null && directory.exists() && directory.isDirectory())
		{
			for (File item : directory.listFiles())
			{
				if(item.isDirectory())
				{
					deleteFilesByDirectory(item);
					item.delete();
					continue;
				}
				if(item.isFile())
				{
					item.delete();
				}
			}
		}
	}
}
