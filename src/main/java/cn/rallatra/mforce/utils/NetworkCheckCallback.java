package cn.rallatra.mforce.utils;

/**
 * Runs once a delayed network check (NetworkUtils2.checkNetworkThen) has passed.
 */
public interface NetworkCheckCallback extends CompletionCallback {
}
