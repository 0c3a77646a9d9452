package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of the picture card: picture, its text and the reply count.
 */
final class CardHolder {
    ImageView image;
    TextView content;
    TextView replyCount;

    final GrowAdapter owner;

    CardHolder(GrowAdapter owner) {
        this.owner = owner;
    }
}
