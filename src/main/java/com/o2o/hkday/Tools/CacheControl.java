package com.o2o.hkday.Tools;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and deletion of a cache folder tree.
 */
public class CacheControl {

	/**
	 * The total size in bytes of the files under a folder, or of a single file; 0 when the path
	 * does not exist.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * A byte count as text with two decimals in the largest unit that keeps it at least 1:
	 * "512Byte", "1.50KB", "2.25MB", "1.00GB", "1.00TB".
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return (long) size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return twoDecimals(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return twoDecimals(megaByte) + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return twoDecimals(gigaByte) + "GB";
		}
		return twoDecimals(teraBytes) + "TB";
	}

	private static String twoDecimals(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString();
	}

	/**
	 * Deletes everything under the folder, and the folder itself when deleteThisPath is true.
	 * Returns false when something could not be deleted; a path that does not exist counts as
	 * deleted.
	 */
	public static boolean deleteFolderFile(File file, boolean deleteThisPath) {
		boolean ok = true;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				ok &= deleteFolderFile(f, true);
			}
		}
		if (deleteThisPath && file.exists()) {
			ok &= file.delete();
		}
		return ok;
	}
}
