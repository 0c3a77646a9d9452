/*
 * Static file helpers for listing a directory by extension, copying, deleting, checking existence
 * and stripping extensions, plus checks on external storage state and a .nomedia marker. Listing
 * relies on ExtensionFilter. copyFile releases its streams through closeQuietly and reports its
 * outcome as a boolean. The path-based checks use StringUtil.isEmpty, so blank paths are treated
 * as absent.
 */
package cn.rallatra.android.framework.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class FileUtil {
	
	public static ArrayList<File> listFilesWithExtensions(String path,
			String[] extensionArr) {
		// Never returns null: a missing directory, or a null result from listFiles, leaves the
		// list empty.
		ArrayList<File> fileArray = new ArrayList<File>();
		File temp = new File(path);
		if (temp.exists()) {
			File[] files = temp.listFiles(new ExtensionFilter(extensionArr));
			if (files != null && files.length > 0) {
				for (File file : files) {
					fileArray.add(file);
				}
			}
		}
		return fileArray;
	}
	
	/**
	 * A null argument is skipped and an IOException from close is swallowed, so it can sit in a
	 * finally block without replacing the outcome already reached.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// do nothing
		}
	}
	
	public static boolean isSdCardMounted() {
		String sdStatus = Environment.getExternalStorageState();
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount reports false.
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			return false;
		}
		return true;
	}
	
	public static boolean createNoMedia(File dir) {
		try {
			File nm = new File(dir, ".nomedia");
			// True if the marker already exists or was just created; an exception yields false.
			if (!nm.exists()) {
				return nm.createNewFile();
			}
			return true;
		} catch (Exception e) {
			//do nothing
		}
		return false;
	}

	@SuppressWarnings("resource")
	public static boolean copyFile(File source, File dest) {
		boolean hasCopy = false;
		if (source == null || dest == null) {
			return hasCopy;
		}
		
		// Parent directories and an empty file are created only when the destination is missing;
		// failure at either step ends the copy with false.
		if (!dest.exists()) {
			File destDir = dest.getParentFile();
			if (!destDir.exists()) {
				boolean mkdirs = destDir.mkdirs();
				if (!mkdirs) {
					LogUtil.info("FileUtil", "copyFile failed, cause mkdirs return false");
					return false;
				}
			}
			try {
				dest.createNewFile();
			} catch (Exception e) {
				LogUtil.error("FileUtil", "copyFile failed, cause createNewFile failed");
				return hasCopy;
			}
		}
		
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;

		try {
			inputStream = new FileInputStream(source);
			// FileOutputStream in its default mode truncates an existing destination before
			// anything is copied.
			outputStream = new FileOutputStream(dest);

			FileChannel fcin = inputStream.getChannel();
			FileChannel fcout = outputStream.getChannel();

			// Copies in chunks of at most 100 KiB, so a 250 KiB source is sent as 100, 100, then
			// 50.
			final long maxPer = 100 * 1024;
			int seg = 0;
			while (true) {
				if (fcin.position() == fcin.size()) {
					break;
				}

				seg = (int) maxPer;
				if ((fcin.size() - fcin.position()) < maxPer) {
					seg = (int) (fcin.size() - fcin.position());
				}
				fcin.transferTo(fcin.position(), seg, fcout);
				// transferTo with an explicit position leaves the channel position unchanged, so
				// it is advanced by hand; without this the loop would never reach size.
				fcin.position(fcin.position() + seg);
			}
			// Set only after the loop ends; any exception during the copy leaves it false.
			hasCopy = true;
		} catch (Exception e) {
			// do nothing
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}

		return hasCopy;
	}

	public static boolean fileExists(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			return false;
		}
		return new File(filePath).exists();
	}
	
	public static void deleteFile(String filePath) {
		if (StringUtil.isEmpty(filePath)) {
			return;
		}
		try {
			File file = new File(filePath);
			if (file.exists()) {
				// If immediate deletion fails, the file is queued for removal when the VM exits.
				if (!file.delete()) {
					file.deleteOnExit();
				}
			}
		} catch (Exception e) {
			LogUtil.error("FileUtil", "deleteFile error", e);
		}
	}
	
	public static String removeExtension(String str) {
		if (!StringUtil.isEmpty(str)) {
			// Cuts at the last dot: "a.tar.gz" gives "a.tar" and ".nomedia" gives "". A name
			// without a dot, or a blank string, comes back unchanged.
			int index1 = str.lastIndexOf('.');
			if (index1 >= 0 && index1 < str.length()) {
				return str.substring(0, index1);
			}
		}
		return str;
	}
	
}
