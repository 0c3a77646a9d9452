/*
 * Caches a title text view, a detail text view, and the left and right views, together with the
 * owning FootAdapter.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

final class DetailHolder {
    TextView titleView;
    TextView detailView;
    View leftView;
    View rightView;
    final FootAdapter owner;

    DetailHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
