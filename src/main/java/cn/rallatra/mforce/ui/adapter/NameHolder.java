/*
 * Caches one name text view with its owning FootAdapter.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

final class NameHolder {
    TextView nameView;

    final FootAdapter owner;

    NameHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
