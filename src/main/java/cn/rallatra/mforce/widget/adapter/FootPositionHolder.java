/*
 * Caches the text view that shows the name of the first location in the position section.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class FootPositionHolder {
    
    FootPositionHolder(EventListAdapter owner) {
        this.owner = owner;
    }

    TextView positionText;
    final EventListAdapter owner;
}
