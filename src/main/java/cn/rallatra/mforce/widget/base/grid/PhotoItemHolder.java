/*
 * Holds the image view of one EventPhotoAdapter photo cell, along with its adapter.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.widget.ImageView;

public final class PhotoItemHolder{

    ImageView photoIcon;

    final EventPhotoAdapter owner;

	public PhotoItemHolder(EventPhotoAdapter owner) {
		this.owner = owner;
	}
}
