package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

/**
 * View holder of the "works" card: title, author name row and text, content and picture.
 */
final class IconHolder {
    TextView title;
    View nameView;
    TextView name;
    TextView content;
    ImageView image;

    final GrowAdapter owner;

    IconHolder(GrowAdapter owner) {
        this.owner = owner;
    }
}
