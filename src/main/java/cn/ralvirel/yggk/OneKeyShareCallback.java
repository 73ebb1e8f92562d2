package cn.ralvirel.yggk;

import android.util.Log;

import cn.sharesdk.onekeyshare.ShareCallback;

/**
 * Logs the outcome of a share started from an article.
 */
public class OneKeyShareCallback implements ShareCallback {
	private static final String TAG = "OneKeyShareCallback";

	@Override
	public void onComplete(String platform) {
		Log.i(TAG, "share complete: " + platform);
	}

	@Override
	public void onError(String platform, Throwable t) {
		Log.w(TAG, "share failed: " + platform, t);
	}

	@Override
	public void onCancel(String platform) {
		Log.i(TAG, "share cancelled: " + platform);
	}
}
