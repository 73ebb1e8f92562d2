/*
 * Process-wide in-memory bitmap cache keyed by image name, with a budget of a tenth of the VM heap
 * limit in kilobytes; sizeOf reports each bitmap in kilobytes, so entries and budget share one
 * unit.
 */
package cn.ralvirel.yggk.controller.util.bitmaputil;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {
	private static BitmapLruCache lruCache = null;

	public static BitmapLruCache getInstance() {
		if (lruCache == null) {
			// Example: a 256 MiB heap limit gives 268435456 / 10 / 1024 = 26214 KB.
			lruCache = new BitmapLruCache(
					(int) (Runtime.getRuntime().maxMemory() / 10 / 1024));
		}
		return lruCache;
	}

	private BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@SuppressLint("NewApi")
	@Override
	protected int sizeOf(String key, Bitmap value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			value.getAllocationByteCount();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return value.getByteCount() / 1024;
		}
		return value.getRowBytes() * value.getHeight() / 1024;
	}

}
