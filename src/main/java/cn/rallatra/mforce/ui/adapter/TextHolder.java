/*
 * Caches one text view with its owning FootAdapter.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

final class TextHolder {
    TextView text;

    final FootAdapter owner;

    TextHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
