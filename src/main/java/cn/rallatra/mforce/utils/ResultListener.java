/*
 * Receives the results that ResultHandler passes through, on the handler's thread.
 */
package cn.rallatra.mforce.utils;

public interface ResultListener {
    public void onResult(cn.rallatra.data.Result result);
}
