/*
 * Placeholder drawable put on an ImageView while its image loads, holding a weak link to the
 * loading task so callers can find, compare or cancel the view's pending load.
 */
package cn.ralvirel.yggk.controller.util.bitmaputil;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * 将该类用于附加在Imageview中，用于链接 Bitmap 和AsyncTask对象的引用
 */
public class AsyncDrawable extends ColorDrawable {
	/** 弱引用，防止发生OOM */
	private WeakReference<BitmapLoadTask> reference = null;

	/**
	 * 构造方法，将传入的Task与reference建立引用关系
	 * 
	 * @param loadTask
	 */
	public AsyncDrawable(BitmapLoadTask loadTask) {
		reference = new WeakReference<BitmapLoadTask>(loadTask);
	}

	/**
	 * 获得其中引用的bitmapWorkerTask对象
	 * 
	 * @return BitmapWorkerTask对象
	 */
	public BitmapLoadTask getBitmapWorkerTask() {
		// Null once the task has been garbage collected.
		return reference.get();
	}

}
