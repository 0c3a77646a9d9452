/*
 * Forwards each index change reported by the section indexer to the window's host as message 1023,
 * with the index as argument.
 */
package cn.rallatra.mforce.widget.core;

import cn.rallatra.android.framework.ui.view.IndexListener;

final class IndexChangeListener implements IndexListener {

    final WidgetWindow window;

    IndexChangeListener(WidgetWindow window) {
        this.window = window;
    }

    @Override
    public final void onIndexChanged(int index) {
        window.getHost().sendMessage(window, 1023, Integer.valueOf(index));
    }

}
