/*
 * A widget that binds to a view its parent already holds instead of inflating its own;
 * Widget.addChild calls bindView.
 */
package cn.rallatra.mforce.widget.core;

import android.view.View;

public abstract class LeafWidget extends Widget {
    protected void bindView(View view) {
    }

    protected final boolean usesOwnView() {
        return false;
    }
}
