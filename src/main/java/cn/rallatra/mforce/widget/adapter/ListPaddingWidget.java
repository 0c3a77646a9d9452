package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.mforce.widget.core.Widget;

/**
 * A widget that stands above a list and pads it. Every show or hide is announced with event 1007,
 * on which the window hides the next list's own padding view while this widget is shown, so the
 * padding is never applied twice.
 */
public abstract class ListPaddingWidget extends Widget {

    private boolean shown = true;

    /**
     * Whether the widget was last set shown; true until setShown says otherwise.
     */
    public final boolean isShown() {
        return shown;
    }

    /**
     * Shows or hides the root view, when loaded, and sends event 1007 to the widget tree.
     */
    protected final void setShown(boolean shown) {
        this.shown = shown;
        View root = getWidgetRootView();
        if (root != null) {
            root.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        getHost().sendMessage(this, 1007);
    }
}
