package cn.sharesdk.onekeyshare;

/**
 * Stand-in for the ShareSDK share callback, which no registry serves: told how a share ended.
 */
public interface ShareCallback {

	void onComplete(String platform);

	void onError(String platform, Throwable t);

	void onCancel(String platform);
}
