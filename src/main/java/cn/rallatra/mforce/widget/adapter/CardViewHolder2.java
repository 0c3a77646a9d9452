/*
 * Stored as a list row's tag by CardListAdapter2, so recycled rows skip findViewById.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

/**
 * Caches a row's title view.
 */
final class CardViewHolder2 {

    TextView titleView;

    final CardListAdapter2 owner;

    CardViewHolder2(CardListAdapter2 owner) {

        this.owner = owner;
    }
}
