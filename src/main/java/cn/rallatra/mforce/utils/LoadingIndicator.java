/*
 * Loading display that ResultHandler hides after each result and dismisses on release.
 */
package cn.rallatra.mforce.utils;

public interface LoadingIndicator {
    public void show();

    public void hide();

    public void dismiss();
}
