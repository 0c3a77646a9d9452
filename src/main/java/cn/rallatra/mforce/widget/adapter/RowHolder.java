package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

/**
 * View holder of a title and content row of GrowAdapter (the speech card), kept in the view's tag.
 */
final class RowHolder {
    TextView title;
    TextView content;

    final GrowAdapter owner;

    RowHolder(GrowAdapter owner) {
        this.owner = owner;
    }
}
