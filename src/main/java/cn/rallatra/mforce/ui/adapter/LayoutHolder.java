/*
 * Caches one LinearLayout together with the FootAdapter that owns it.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.LinearLayout;

final class LayoutHolder {
    LinearLayout layout;
    final FootAdapter owner;

    LayoutHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
