/*
 * Forwards results to a callback held only weakly, so this wrapper does not keep it alive; once it
 * is collected, results are dropped without notice.
 */
package cn.rallatra.android.framework.async;

import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;

import java.lang.ref.WeakReference;

public final class WeakResultCallback implements ResultCallback {
	
	private WeakReference<ResultCallback> listenerRef;
	
	public WeakResultCallback(ResultCallback callback) {
		listenerRef = new WeakReference<ResultCallback>(callback);
	}
	
	@Override
	public final void onResult(Result result) {
		ResultCallback callback = listenerRef.get();
		if (callback != null) {
			callback.onResult(result);
		}
	}
	
}
