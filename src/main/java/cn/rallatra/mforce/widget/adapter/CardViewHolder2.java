package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

/**
 * Caches a row's title view. The byte argument is ignored.
 */
final class CardViewHolder2 {

    TextView titleView;

    final CardListAdapter2 owner;

    private CardViewHolder2(CardListAdapter2 owner) {

        this.owner = owner;
    }

    CardViewHolder2(CardListAdapter2 owner, byte unused) {
        this(owner);
    }
}
