/*
 * Runs ExecutorBase requests asynchronously by wrapping each one in an AsyncTaskRunner. Overriding
 * the protected methods here places them in this package, so the runner can call
 * executeWithCallback from its background thread. The final overrides fix exception wrapping and
 * callback delivery for subclasses.
 */
package cn.rallatra.android.framework.async;

import cn.rallatra.data.ExecutorBase;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.Task;

public abstract class AsyncTaskExecutor extends ExecutorBase {

	@Override
	protected Task createTask(int id, Request request) {
		return new AsyncTaskRunner<AsyncTaskExecutor>(id, this, request);
	}
	
	@Override
	protected final Result executeSafely(int id, Request request) {
		return super.executeSafely(id, request);
	}
	
	@Override
	protected Result doExecute(int id, Request request) {
		return super.doExecute(id, request);
	}
	
	@Override
	protected final Result executeWithCallback(int id, Request request) {
		return super.executeWithCallback(id, request);
	}
	
}
