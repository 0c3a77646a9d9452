/*
 * A plain holder for one ImageView, set directly through its public field.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.widget.ImageView;

final class ImageHolder {

    public ImageView imageView;

    ImageHolder() {
    }

}
