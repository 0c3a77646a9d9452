/*
 * Receives a PullView.State and PullView.Mode when a pull view reports a state change.
 */
package cn.rallatra.mforce.ui.view;

public interface PullRefreshListener {
    void onPullStateChanged(PullView.State oldState, PullView.Mode mode);
}
