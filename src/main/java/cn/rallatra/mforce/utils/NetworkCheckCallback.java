package cn.rallatra.mforce.utils;

/**
 * Runs once the sign-out of NetworkUtils2.checkNetworkThen is done.
 */
public interface NetworkCheckCallback extends CompletionCallback {
}
