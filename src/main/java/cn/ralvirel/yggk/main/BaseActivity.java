/*
 * Base for the app's screens. It has each subclass set its layout, then wires the shared back
 * button and title view. It also reports pause and resume to the statistics service and reuses one
 * wait dialog and one toast. It hands out the application-wide image downloader, database manager
 * and file cache.
 */
package cn.ralvirel.yggk.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvirel.yggk.R;
import cn.ralvirel.yggk.application.YggkApplication;
import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.dao.DBManager;

import com.baidu.mobstat.StatService;

public abstract class BaseActivity extends FragmentActivity {
	private Button backbutton;
	private TextView titleTextView;
	private ProgressDialog dialog;
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must come first, because the action bar views are looked up in the layout the
		// subclass sets there. Every subclass layout needs both the back button and the title
		// view.
		initUI();
		initActionbar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Subclasses must call setContentView here.
	 */
	protected abstract void initUI();

	protected void showWaitDialog(boolean cancel) {
		// The dialog is built once and reused. Later calls only change whether it can be cancelled
		// and show it if hidden.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.setCancelable(cancel);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	protected void dismissWaitDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Reusing one Toast makes a new message replace the one on screen instead of queueing behind
	 * it.
	 */
	protected void showToast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	private void initActionbar() {
		backbutton = (Button) findViewById(R.id.back_button_in_actionbar);
		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleTextView = (TextView) findViewById(R.id.title_textview_actionbar);
	}

	/**
	 * This only works after onCreate has run initActionbar. Before that, the title view is null.
	 */
	protected void setTitle(String title) {
		titleTextView.setText(title);
	}

	protected YggkApplication getYggkApplication() {
		return (YggkApplication) getApplication();
	}

	protected ImageDownloader getDownLoader() {
		return getYggkApplication().getImageDownloader();
	}

	protected DBManager getManager() {
		return getYggkApplication().getDBManager();
	}

	public FileCache getFileCache() {
		return getYggkApplication().getFileCache();
	}
}
