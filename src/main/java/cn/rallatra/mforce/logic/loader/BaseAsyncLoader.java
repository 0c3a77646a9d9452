/*
 * Abstract AsyncTaskLoader base that only passes the Context through, leaving loading and result
 * delivery to subclasses.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class BaseAsyncLoader<D> extends AsyncTaskLoader<D> {

	public BaseAsyncLoader(Context context) {
		super(context);
	}
}
