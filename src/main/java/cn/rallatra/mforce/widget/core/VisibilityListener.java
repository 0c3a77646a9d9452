/*
 * Callbacks VisibilityWidget fires after its root view turns visible or gone.
 */
package cn.rallatra.mforce.widget.core;

public interface VisibilityListener {
    public void onShow();

    public void onHide();
}
