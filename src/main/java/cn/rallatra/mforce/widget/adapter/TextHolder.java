package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

/**
 * View holder of a one-text row of GrowAdapter (the address line), kept in the view's tag.
 */
final class TextHolder {
    TextView text;

    final GrowAdapter owner;

    TextHolder(GrowAdapter owner) {
        this.owner = owner;
    }
}
