package cn.rallatra.android.framework.util;

/**
 * File checks under the name some views use; see FileUtil.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * False for a null or empty path.
	 */
	public static boolean exists(String path) {
		// The empty check comes first, so FileUtil never receives a null path.
		return !StringUtil.isEmpty(path) && FileUtil.fileExists(path);
	}
}
