/*
 * Hooks for the start, completion and failure of a load.
 */
package cn.rallatra.mforce.ui.view;

public interface MapLoadingCallback {
    void onStarted();
    void onCompleted();
    void onFailed();
}
