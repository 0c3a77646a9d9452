/*
 * FileInfo with width and height added; parsing and serialization use the same Gson instance as
 * the parent.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

public class ImageInfo extends FileInfo {
	private static final String TAG = "Image";
	private Integer width;
	private Integer height;
	
	public ImageInfo() {
		
	}
	public static ImageInfo parseImage(String jsonString) {
		ImageInfo instance = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			instance = gson.fromJson(jsonString, ImageInfo.class);
		} catch (Exception e) {
			AppLogger.logError(TAG, "fromJson error", e);
		}
		return instance;
	}
	/**
	 * Names ImageInfo.class because the inherited toJson names FileInfo.class, which would write
	 * only the parent's fields and drop width and height.
	 */
	@Override
	public final String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		return gson.toJson(this, ImageInfo.class);
	}
}
