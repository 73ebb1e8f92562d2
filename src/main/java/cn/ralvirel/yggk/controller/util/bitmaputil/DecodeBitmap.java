package cn.ralvirel.yggk.controller.util.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * 加载位图的类，用于从网络或者本地将图片加载出来，并且对将要加载的图片作适当压缩
 */
public class DecodeBitmap {
	/**
	 * 从输入流中得到适当的位图（先缓存到硬盘再解码）
	 * 
	 * @param inputStream
	 *            位图输入流
	 * @param bitmapName
	 *            位图名称
	 * @param targetWidth
	 *            目标位图宽度
	 * @param targetHeight
	 *            目标位图高度
	 * @return Bitmap
	 */
	public static Bitmap decodeBtimapFromStream(InputStream inputStream,
			String bitmapName, int targetWidth, int targetHeight) {
		// The whole stream is written to the disk cache before decoding reads the file back; a
		// failed write returns null.
		BitmapDiskCache bitmapDiskCache = BitmapDiskCache.getInstance();
		boolean isSuccess = bitmapDiskCache
				.cacheBitmapFromStream(inputStream, bitmapName);
		if (!isSuccess) {
			return null;
		}
		return decodeBtimapFromFile(
				BitmapDiskCache.CACHE_DIR + File.separator  + bitmapName,
				targetWidth, targetHeight);

	}

	/**
	 * 从本地文件中解码得到适当大小的位图
	 * 
	 * @param pathName
	 *            文件的绝对路径
	 * @param targetWidth
	 * @param targetHeight
	 * @return Bitmap
	 */
	public static Bitmap decodeBtimapFromFile(String pathName, int targetWidth,
			int targetHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 不解析真正位图，但是可以拿到位图的信息
		// This pass returns no bitmap and only fills outWidth and outHeight.
		BitmapFactory.decodeFile(pathName, options);

		options.inSampleSize = caculateSamplesize(options, targetWidth,
				targetHeight);
		// Must be reset, or the second call also returns no pixels.
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(pathName, options);

	}

	/**
	 * 计算适当的压缩比，用于根据目标位图尺寸和加载本地的位图尺寸来获得适当的压缩比
	 * 
	 * @param options
	 *            位图配置参数类对象
	 * @param targetWidth
	 *            目标位图宽度
	 * @param targetHeight
	 *            目标位图高度
	 * @return 压缩比
	 */
	public static int caculateSamplesize(BitmapFactory.Options options, int targetWidth,
			int targetHeight) {
		/**
		 * 原始位图的宽度和高度
		 */
		int height = options.outHeight;
		int width = options.outWidth;

		int inSampleSize = 1;
		// Doubles while both halves stay above the target, giving a power of two that keeps both
		// sides at least the target: 4000x3000 to 500x500 gives 4, decoding 1000x750. A target of
		// 0 by 0 (a view not yet laid out) asks for no size and keeps the full picture.
		if ((targetWidth > 0 || targetHeight > 0)
				&& (height > targetHeight || width > targetWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			/**
			 * 计算适当的2次幂的压缩比
			 */
			while ((halfHeight / inSampleSize) > targetHeight
					&& (halfWidth / inSampleSize) > targetWidth) {
				inSampleSize *= 2;
			}
		}
		System.out.println("DecodeBitmap-->caculateSamplesize-->inSampleSize="
				+ inSampleSize);
		return inSampleSize;
	}

}
