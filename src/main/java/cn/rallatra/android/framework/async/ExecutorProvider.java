/*
 * Supplies the Executor that AsyncTaskRunner uses when it has none of its own.
 */
package cn.rallatra.android.framework.async;

import java.util.concurrent.Executor;

public interface ExecutorProvider {
	
	Executor getExecutor();
	
}
