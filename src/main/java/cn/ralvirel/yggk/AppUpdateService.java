package cn.ralvirel.yggk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载服务
 * 
 * 下载extra "download_path"给出的安装包，通知栏显示进度，下载完成后打开安装界面，然后结束自己
 */
public class AppUpdateService extends Service {

	private static final int NOTIFICATION_ID = 1;

	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews contentView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String path = intent.getStringExtra("download_path");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		contentView = new RemoteViews(getPackageName(), R.layout.app_update_notification);
		notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("开始下载")
				.setOngoing(true)
				.setContent(contentView)
				.getNotification();
		showProgress(0);

		new Thread() {
			@Override
			public void run() {
				try {
					File apk = download(path);
					notificationManager.cancel(NOTIFICATION_ID);
					// 打开安装界面
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (IOException e) {
					e.printStackTrace();
					contentView.setTextViewText(R.id.app_upgrade_progresstext, "下载失败");
					notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
					notificationManager.notify(NOTIFICATION_ID, notification);
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载文件，每增加一个百分点更新一次通知
	 */
	private File download(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File dir = getExternalFilesDir(null);
			if (dir == null) {
				dir = getFilesDir();
			}
			String name = Uri.parse(path).getLastPathSegment();
			File apk = new File(dir, name == null ? "yggk.apk" : name);
			long total = conn.getContentLength();
			long done = 0;
			int shown = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent > shown) {
						shown = percent;
						showProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return apk;
		} finally {
			conn.disconnect();
		}
	}

	private void showProgress(int percent) {
		contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, percent, false);
		contentView.setTextViewText(R.id.app_upgrade_progresstext, percent + "%");
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
