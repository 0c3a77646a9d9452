package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

/**
 * File json model
 *
 */
public class FileInfo {
	private static final String TAG = "File";
	
	/**
	 * Id
	 */
	private String id;
	/**
	 * File name
	 */
	private String name;
	/**
	 * File size
	 */
	private long size;
	
	private String uri;
	
	public FileInfo() {
		
	}
	/**
	 * Create data object by json string, or null if it cannot be parsed
	 */
	public static FileInfo parseFile(String jsonString) {
		FileInfo instance = null;
		try {
			Gson gson = GsonHolder.getGsonExcludeStatic();
			// Left null when parsing throws; Gson itself returns null for null or empty input,
			// with nothing logged.
			instance = gson.fromJson(jsonString, FileInfo.class);
		} catch (Exception e) {
			AppLogger.logError(TAG, "fromJson error", e);
		}
		return instance;
	}
	
	public final String getId() {
		return id;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getUri() {
		return uri;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setUri(String uri) {
		this.uri = uri;
	}
	/**
	 * Get json string for the object
	 */
	public String toJson() {
		Gson gson = GsonHolder.getGsonExcludeStatic();
		// Passing FileInfo.class writes only this class's fields, even for a subclass instance,
		// which is why ImageInfo overrides this.
		return gson.toJson(this, FileInfo.class);
	}
	public final void setSize(long size) {
		this.size = size;
	}
	public final long getSize() {
		return size;
	}
}
