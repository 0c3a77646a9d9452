/*
 * A widget that switches its root view between VISIBLE and GONE and tells an optional listener
 * each time that state actually changes. It also keeps a host widget, whose acceptsChild decides
 * checkParent.
 */
package cn.rallatra.mforce.widget.core;

import android.view.View;

public abstract class VisibilityWidget extends Widget {
    private VisibilityListener listener;
    private boolean shown = false;
    private String title;

    final void setListener(VisibilityListener l) {
        this.listener = l;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    private Widget hostWidget;

    final void setHostWidget(Widget w) {
        this.hostWidget = w;
    }

    /**
     * Requires setHostWidget to have run; with no host this throws a NullPointerException.
     */
    protected final boolean checkParent() {
        return hostWidget.isChildAccepted(this);
    }

    protected final void show() {
        // Acts when the widget was never shown or its root is not VISIBLE, so a second show on a
        // visible view fires no onShow. hide does not reset shown.
        if (!shown || requireRootView().getVisibility() != View.VISIBLE) {
            shown = true;
            requireRootView().setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    protected final void hide() {
        if (requireRootView().getVisibility() != View.GONE) {
            requireRootView().setVisibility(View.GONE);
            if (listener != null) {
                listener.onHide();
            }
        }
    }

    protected final boolean isVisible() {
        return requireRootView().getVisibility() == View.VISIBLE;
    }
}
