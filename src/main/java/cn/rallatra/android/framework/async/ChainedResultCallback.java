/*
 * Forwards each result to two callbacks in order, first then second; a null second is skipped,
 * while first is called without a null check.
 */
package cn.rallatra.android.framework.async;

import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;

public final class ChainedResultCallback implements ResultCallback {
	
	private ResultCallback first;
	
	private ResultCallback second;
	
	public ChainedResultCallback(ResultCallback first, ResultCallback second) {
		this.first = first; this.second = second;
	}
	
	@Override
	public final void onResult(Result result) {
		this.first.onResult(result);
		if (second != null)
			this.second.onResult(result);
	}
	
}
