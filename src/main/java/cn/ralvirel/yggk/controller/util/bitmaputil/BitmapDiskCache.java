/*
 * Disk cache of downloaded images in one directory on external storage, shared as a lazily created
 * singleton with a 10 MiB limit. At creation it scans the directory once to seed a running byte
 * total. Each file written by the two cache methods is added to that total, and when the total
 * reaches the limit about a tenth of the files, plus one, are deleted in the order
 * ImageFileComparator gives. Lookups refresh the file's modification time.
 */
package cn.ralvirel.yggk.controller.util.bitmaputil;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BitmapDiskCache {
	public static String CACHE_DIR = (Environment.getExternalStorageDirectory().toString() + File.separator + "yggk"
			+ File.separator + "test");

	private int maxSize = 0;
	/**
	 * Bytes counted so far, compared with maxSize after every successful write.
	 */
	private int size = 0;

	/**
	 * Static and reset by the constructor; names are added on writes and removed on eviction.
	 */
	private static List<String> fileNames = null;

	private static BitmapDiskCache diskCache = null;

	private BitmapDiskCache(int size) {
		maxSize = size;
		fileNames = new ArrayList<String>();
		initData();
	}

	public static BitmapDiskCache getInstance() {
		if (diskCache == null) {
			diskCache = new BitmapDiskCache(1024 * 1024 * 10);

		}
		return diskCache;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		File f = new File(CACHE_DIR);
		if (!f.exists()) {
			f.mkdirs();
		}

		File[] tempFiles = f.listFiles();
		if (tempFiles != null) {
			int length = tempFiles.length;
			for (int i = 0; i < length; i++) {
				fileNames.add(tempFiles[i].getName());
				size += tempFiles[i].length();
			}
		}

	}

	/**
	 * 根据图片名称获取缓存文件
	 * 
	 * @param fileName
	 *            图片名称
	 * @return 缓存文件
	 */
	public File getCache(String fileName) {
		File file = new File(CACHE_DIR, fileName);

		if (file.exists()) {
			synchronized (file) {
				// A hit refreshes the modification time, so a recently read file looks recent to
				// anything that sorts by that time.
				file.setLastModified(new Date().getTime());
			}
		} else {
			file = null;
		}

		return file;
	}

	/**
	 * 将位图缓存到硬盘中
	 * 
	 * @param bitmap
	 *            位图
	 * @param fileName
	 *            文件名
	 * @return 是否缓存成功
	 */
	public boolean cacheBitmap(Bitmap bitmap, String fileName) {
		File file = new File(CACHE_DIR, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Always PNG; the quality value 90 is ignored because PNG encoding is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure neither the name list nor the size changes.
			return false;
		}

		fileNames.add(fileName);

		// size counts the files found by initData and each file written since.
		size += file.length();

		// Example: with the 10 MiB limit (10485760 bytes), a write that brings the total to
		// 10485760 or more triggers eviction.
		if (size >= maxSize) {
			deleteOverFlow();
		}

		return true;
	}

	public boolean cacheBitmapFromStream(InputStream inputStream,
			String bitmapName) {
		// Copies in 8 KiB chunks; both streams are closed whether or not the copy ends, and a
		// broken copy is deleted so a later load fetches the picture again.
		byte buff[] = new byte[1024 * 8];
		int hasread = -1;
		File file = new File(CACHE_DIR, bitmapName);
		try {
			FileOutputStream fOutputStream = new FileOutputStream(file);
			try {
				while (true) {
					hasread = inputStream.read(buff);
					if (hasread == -1) {
						inputStream.close();
						break;
					}
					fOutputStream.write(buff, 0, hasread);
				}

				fOutputStream.flush();
			} finally {
				fOutputStream.close();
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
		fileNames.add(bitmapName);
		size += file.length();
		if (size >= maxSize) {
			deleteOverFlow();
		}
		return true;

	}
	/**
	 * 如果硬盘的使用超过了最大限制，就删除排序后靠前的约10%的文件
	 * @return
	 */
	public boolean deleteOverFlow() {
		File tempDir = new File(CACHE_DIR);
		File[] files = tempDir.listFiles();
		List<File> listFiles = new ArrayList<File>();
		// Counts every entry in the directory, including the file just written.
		int length = files.length;
		for (int i = 0; i < length; i++) {
			listFiles.add(files[i]);
		}

		Collections.sort(listFiles, new ImageFileComparator());

		// Deletes files.length / 10 + 1 entries, so at least one: 25 files gives 3, 5 files gives
		// 1.
		length = files.length / 10 + 1;
		for (int i = 0; i < length; i++) {
			File temp = listFiles.remove(0);
		
			synchronized (temp) {
				size -= temp.length();
				fileNames.remove(temp.getName());
				temp.delete();
			}
		}

		return true;
	}
}
