/*
 * Caches the body text view of the content section, which is capped at eight lines.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class FootTextHolder {
    
    FootTextHolder(EventListAdapter owner) {
        this.owner = owner;
    }
    TextView contentText;
    final EventListAdapter owner;
}
