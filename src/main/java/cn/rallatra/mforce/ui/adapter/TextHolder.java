package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

/**
 * View holder keeping a row's single TextView for reuse.
 */
final class TextHolder {
    TextView text;

    final FootAdapter owner;

    private TextHolder(FootAdapter owner) {
        this.owner = owner;
    }

    TextHolder(FootAdapter owner, byte ignored) {
        this(owner);
    }
}
