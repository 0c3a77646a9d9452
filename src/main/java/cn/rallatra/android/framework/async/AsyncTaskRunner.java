/*
 * Adapts one request to Android's AsyncTask: doInBackground calls the owner's executeWithCallback
 * with the stored id and request, and returns its Result as an Object. start chooses where the
 * work runs: the instance executor first, then the static provider, then AsyncTaskCompat's
 * parallel path. An AsyncTask runs only once, so a second start call throws.
 */
package cn.rallatra.android.framework.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.os.AsyncTaskCompat;

import cn.rallatra.data.Cancelable;
import cn.rallatra.data.Request;
import cn.rallatra.data.Task;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncTaskRunner<T extends AsyncTaskExecutor> extends AsyncTask<Void, Void, Object> implements Task, Cancelable {
	
	private final T owner;
	
	private final Request request;
	
	/**
	 * Drawn from a shared counter that starts at 1, so two runners for the same request id still
	 * get different ids.
	 */
	private final int id = idCounter.getAndIncrement();
	
	private final int taskType;
	
	private Executor executor;
	
	/**
	 * taskType receives the resolved request id from createTask and is passed back to
	 * executeWithCallback.
	 */
	public AsyncTaskRunner(int taskType, T worker, Request request) {
		this.taskType = taskType;
		this.owner = worker;
		this.request = request;
	}
	
	@Override
	protected final Object doInBackground(Void... params) {
		return owner.executeWithCallback(taskType, request);
	}
	
	@Override
	public final boolean tryCancel() {
		// Passing true also interrupts the background thread if it is already running;
		// Cancelable.isCancelled is met by AsyncTask's own method.
		return cancel(true);
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void start() {
		// executeOnExecutor exists only from Honeycomb on, which is why the lint check is
		// suppressed; older devices, or a null executor from both sources, fall back to
		// executeParallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (executor != null) {
				executeOnExecutor(executor);
				return;
			} else if (executorProvider != null) {
				Executor exec = executorProvider.getExecutor();
				if (exec != null) {
					executeOnExecutor(exec);
					return;
				}
			}
		}
		AsyncTaskCompat.executeParallel(this);
	}
	
	@Override
	public final int getId() {
		return id;
	}
	
	private static final AtomicInteger idCounter = new AtomicInteger(1);
	
	private static ExecutorProvider executorProvider = null;
	
}
