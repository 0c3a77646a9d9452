/*
 * Single-method callback that the logout steps call once their work has finished.
 */
package cn.rallatra.mforce.utils;

public interface CompletionCallback {
    void onComplete();
}
