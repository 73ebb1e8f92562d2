/*
 * Entry point for showing a remote image in an ImageView: a memory-cache hit is set at once;
 * otherwise a BitmapLoadTask is started and tied to the view through an AsyncDrawable placeholder.
 */
package cn.ralvirel.yggk.controller.util.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapUtil {
	/**
	 * 加载图片的方法
	 * 
	 * @param data
	 *            数据
	 * @param imageView
	 *            ImageView
	 * @param width
	 *            要求的图片宽度
	 * @param height
	 *            要求的图片高度
	 */
	public static void loadBitmap(String data, ImageView imageView,
			Integer width, Integer height) {
		String imageName = ImageURLUtil.getName(data);
		BitmapLruCache lruCache = BitmapLruCache.getInstance();
		// Keyed by the name from ImageURLUtil.getName, the same key the task uses when it fills
		// this cache.
		Bitmap bitmap = lruCache.get(imageName);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			if (cancelPotentialWork(data, imageView)) {
				BitmapLoadTask task = null;
				if (height == null || width == null) {
					/**
					 * 没有要求具体的图片宽度和高度，看ImageView的宽度和高度
					 */
					task = new BitmapLoadTask(data, imageView);
				} else {
					task = new BitmapLoadTask(data, imageView, width, height);
				}

				// The placeholder must be on the view before execute, so onPostExecute and later
				// loadBitmap calls find this task through getBitmapWorkerTask.
				AsyncDrawable asyncDrawable = new AsyncDrawable(task);
				if (imageView != null) {
					imageView.setImageDrawable(asyncDrawable);
					task.execute();
				}
			}
		}

	}

	/**
	 * Returns true when a new load should start: either no task is pending, or the pending one is
	 * for other data and gets cancelled. Returns false when the same data is already loading,
	 * which avoids a duplicate download.
	 */
	private static boolean cancelPotentialWork(String data, ImageView imageview) {
		boolean ret = true;

		BitmapLoadTask loadTaks = getBitmapWorkerTask(imageview);

		if (loadTaks != null) {

			String bitmapData = loadTaks.getData();

			if (!data.equals(bitmapData)) {// url不相同，取消原先的加载任务
				loadTaks.cancel(true);
			} else {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * 通过 ImageView 获得 BitmapWorkerTask 对象
	 * 
	 * @param imageView
	 *            ImageView
	 * @return BitmapWorkerTask对象
	 */
	public static BitmapLoadTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

}
