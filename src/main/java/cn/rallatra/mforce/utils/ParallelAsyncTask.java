/*
 * Adds runParallel, which starts this AsyncTask through AsyncTaskCompat.executeParallel so it may
 * run alongside other tasks, and returns it.
 */
package cn.rallatra.mforce.utils;

import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public final AsyncTask<Params, Progress, Result> runParallel(Params... params) {
        return AsyncTaskCompat.executeParallel(this, params);
    }
}
