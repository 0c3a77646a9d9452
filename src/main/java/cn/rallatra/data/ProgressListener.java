/*
 * Receives progress updates carrying a completed count, an int progress value and a total.
 */
package cn.rallatra.data;

public interface ProgressListener {
	
	void onProgress(long completed, int progress, long total);
	
}
