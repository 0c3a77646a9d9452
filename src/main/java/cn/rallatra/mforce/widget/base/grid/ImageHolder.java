package cn.rallatra.mforce.widget.base.grid;

import android.widget.ImageView;

final class ImageHolder {

    public ImageView imageView;

    private ImageHolder() {
    }

    /**
     * The byte argument only gives package code access to the private constructor.
     */
    ImageHolder(byte unused) {
        this();
    }

}
