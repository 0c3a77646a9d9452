package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

/**
 * View holder keeping a row's name TextView.
 */
final class NameHolder {
    TextView nameView;

    final FootAdapter owner;

    private NameHolder(FootAdapter owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is never read; it only selects this constructor.
     */
    NameHolder(FootAdapter owner, byte ignored) {
        this(owner);
    }
}
