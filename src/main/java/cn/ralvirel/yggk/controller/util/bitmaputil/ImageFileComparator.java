package cn.ralvirel.yggk.controller.util.bitmaputil;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cached files by last use, oldest first: BitmapDiskCache.getCache sets a file's
 * modification time on every hit, and deleteOverFlow deletes from the front.
 */
public class ImageFileComparator implements Comparator<File> {

	@Override
	public int compare(File lhs, File rhs) {
		return Long.compare(lhs.lastModified(), rhs.lastModified());
	}
}
