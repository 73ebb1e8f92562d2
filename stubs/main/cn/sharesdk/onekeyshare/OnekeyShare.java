package cn.sharesdk.onekeyshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ShareSDK's one-key share panel, which no registry serves: show hands the title and
 * text to Android's own share sheet and tells the callback how that went.
 */
public class OnekeyShare {
	private static final String PLATFORM = "system";
	private String text;
	private String title;
	private String titleUrl;
	private String site;
	private String siteUrl;
	private ShareCallback callback;

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, site != null ? site : title);
		send.putExtra(Intent.EXTRA_TEXT, text != null ? text : titleUrl != null ? titleUrl : siteUrl);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
			if (callback != null) {
				// Fires as soon as the chooser starts, before anything is shared, and onCancel
				// never fires; ShareSDK reports only when the platform's share ends.
				callback.onComplete(PLATFORM);
			}
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(PLATFORM, e);
			}
		}
	}
}
