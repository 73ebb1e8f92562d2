/*
 * Background loader for one image. It looks the name up on disk and decodes the cached file, or
 * downloads it over HTTP, where DecodeBitmap saves the stream to disk before decoding; any bitmap
 * it gets goes into the memory cache. On the UI thread it sets the bitmap only if the view still
 * exists and still points at this task through its AsyncDrawable.
 */
package cn.ralvirel.yggk.controller.util.bitmaputil;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
	/**
	 * Weak so a pending download does not keep a discarded view alive.
	 */
	private WeakReference<ImageView> reference = null;

	private String data = "";

	private int width = 0;
	private int height = 0;

	public BitmapLoadTask(String data, ImageView imageView) {
		this.data = data;
		reference = new WeakReference<ImageView>(imageView);
		// The view's size at construction is the decode target; it is not read again later.
		width = imageView.getWidth();
		height = imageView.getHeight();
	}

	public BitmapLoadTask(String data, ImageView imageView, int width,
			int height) {
		this.data = data;
		reference = new WeakReference<ImageView>(imageView);
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		System.out.println("BitmapLoadTask-->doInBackground-->width:" + width
				+ ",height" + height);
		String imagename = ImageURLUtil.getName(data);
		Bitmap bitmap = null;
		BitmapLruCache lruCache = BitmapLruCache.getInstance();
		BitmapDiskCache bitmapDiskCache = BitmapDiskCache.getInstance();
		// Non-null only if the file exists; a hit also refreshes its modification time.
		File file = bitmapDiskCache.getCache(imagename);
		if (file != null) {
			bitmap = DecodeBitmap.decodeBtimapFromFile(BitmapDiskCache.CACHE_DIR + File.separator +imagename, width, height);
			if (bitmap != null) {
				lruCache.put(imagename, bitmap);
			}

			System.out.println("BitmapLoadTask-->doInBackground-->DiskCache hit!!");

		} else {

			HttpURLConnection conn = null;
			try {
				URL url = new URL(data);
				conn = (HttpURLConnection) url.openConnection();
				// 15 s to connect and 10 s per read; a timeout lands in the IOException branch and
				// the result stays null.
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.connect();
				// Any status other than 200 leaves bitmap null and writes nothing to disk.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = conn.getInputStream();
					bitmap = DecodeBitmap.decodeBtimapFromStream(inputStream,
							imagename, width, height);
					System.out.println("BitmapLoadTask-->doInBackground-->imagename:"
							+imagename);
					if (bitmap != null) {
						lruCache.put(imagename, bitmap);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (isCancelled()) {
			System.out.println("BiamapLoadTask-->onPostExecute-->iscancelled\ufffd\ufffd\ufffd\ufffd");
			// A cancelled task never shows its result, even if decoding finished.
			result = null;
		}
		if (reference != null) {
			ImageView imageView = reference.get();
			BitmapLoadTask workerTask = BitmapUtil.getBitmapWorkerTask(imageView);
			if (imageView != null) {
				if (result != null) {
					// Guards a view reused for another URL: an older task finishing late would
					// otherwise overwrite the newer image.
					if (this == workerTask) {
						imageView.setImageBitmap(result);
					}
				}else {
					System.out.println("BiamapLoadTask-->onPostExecute-->这里设置加载失败的图片！！");
				}
			}
		}

		super.onPostExecute(result);
	}

	public String getData() {
		return data;
	}
	
}
