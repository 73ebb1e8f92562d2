package cn.ralvirel.yggk.controller.util.image;

import android.content.Context;
import android.widget.ImageView;

import cn.ralvirel.yggk.controller.util.bitmaputil.BitmapUtil;

/**
 * Loads a picture into a view through BitmapUtil's memory and disk caches, sized by the view.
 */
public class ImageDownloader {

	public ImageDownloader(Context context) {
	}

	public void download(String url, ImageView imageView) {
		BitmapUtil.loadBitmap(url, imageView, null, null);
	}
}
