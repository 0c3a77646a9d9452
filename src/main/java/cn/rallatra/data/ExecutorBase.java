/*
 * Runs requests synchronously through execute, or asynchronously through a Task from createTask;
 * both paths end in executeWithCallback. doExecute produces the result, executeSafely turns any
 * Throwable into a status 0 Result tied to the request, and the request's callback then receives
 * it. resolveId lets subclasses map the request id before it is used.
 */
package cn.rallatra.data;

import cn.rallatra.android.framework.util.LogUtil;

public abstract class ExecutorBase {

	protected int resolveId(int originId, Request request) {
		return originId;
	}
	
	protected Task createTask(int id, Request request) {
		throw new UnsupportedOperationException();
	}
	
	protected Result doExecute(int id, Request request) {
		throw new UnsupportedOperationException();
	}
	
	protected Result executeWithCallback(int id, Request request) {
		Result result = executeSafely(id, request);
		ResultCallback callback = request.getCallback();
		if (callback != null)
			callback.onResult(result);
		return result;
	}
	
	protected Result executeSafely(int id, Request request) {
		Result result = null;
		try {
			result = doExecute(id, request);
			// If doExecute returns null, this line throws and the catch supplies a new status 0
			// Result, so callers never get null.
			result.setRequest(request);
		} catch (Throwable e) {
			LogUtil.error(TAG, "executeAndGet error", e);
			if (result == null)
				result = new Result();
			result.setStatus(0);
			result.setRequest(request);
		}
		return result;
	}
	
	public final int executeAsyncForId(Request request) {
		// Stays -1 when creating or starting the task fails.
		int id = -1;
		try {
			Task task = createTask(resolveId(request.getId(), request), request);
			task.start();
			id = task.getId();
		} catch (Throwable e) {
			LogUtil.error(TAG, "executeAsyncAndGetId error", e);
		}
		return id;
	}
	
	public final Task executeAsync(Request request) {
		Task task = null;
		try {
			task = createTask(resolveId(request.getId(), request), request);
			task.start();
		} catch (Throwable e) {
			LogUtil.error(TAG, "executeAsync error", e);
			// Any failure, including a null task from createTask, gives null here.
			task = null;
		}
		return task;
	}
	
	public final Result execute(Request request) {
		int id = resolveId(request.getId(), request);
		return executeWithCallback(id, request);
	}
	
	private static final String TAG = "ExecutorBase";
	
}
