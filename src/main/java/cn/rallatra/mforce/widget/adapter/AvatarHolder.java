package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of the "how" card: title, content and picture, kept as the card's tag.
 */
final class AvatarHolder {
    TextView title;
    TextView content;
    ImageView image;

    final GrowAdapter owner;

    AvatarHolder(GrowAdapter owner) {
        this.owner = owner;
    }
}
