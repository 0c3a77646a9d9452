/*
 * Holds the image view of one PhotoGridAdapter photo cell, along with its adapter.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.widget.ImageView;

public final class PhotoGridHolder{

    ImageView photoIcon;

	final PhotoGridAdapter owner;

	public PhotoGridHolder(PhotoGridAdapter owner) {
		this.owner = owner;
	}
}
