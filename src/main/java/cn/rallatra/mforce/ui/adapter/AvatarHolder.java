/*
 * Caches an avatar image view and a name text view together with the FootAdapter that owns them.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AvatarHolder {
    ImageView avatarView;
    TextView nameView;
    final FootAdapter owner;

    AvatarHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
