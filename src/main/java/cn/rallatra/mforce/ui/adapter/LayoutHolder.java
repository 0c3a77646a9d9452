package cn.rallatra.mforce.ui.adapter;

import android.widget.LinearLayout;

/**
 * View holder keeping a row's LinearLayout for reuse.
 */
final class LayoutHolder {
    LinearLayout layout;
    final FootAdapter owner;

    private LayoutHolder(FootAdapter owner) {
        this.owner = owner;
    }

    LayoutHolder(FootAdapter owner, byte ignored) {
        this(owner);
    }
}
