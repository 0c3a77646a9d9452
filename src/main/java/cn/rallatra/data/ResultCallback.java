/*
 * Receives a finished Result; ExecutorBase calls it on the executing thread.
 */
package cn.rallatra.data;

public interface ResultCallback {
	
	void onResult(Result result);
	
}
