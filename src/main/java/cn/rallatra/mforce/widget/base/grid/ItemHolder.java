/*
 * Holds the file view, icon, title and content text views of one list cell, plus the
 * FootFileMediaAdapter passed to its constructor.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class ItemHolder implements ViewHolder{

    View fileView;
    ImageView icon;
    TextView contentView;
    TextView titleView;
	final FootFileMediaAdapter owner;

	public ItemHolder(FootFileMediaAdapter owner) {
		this.owner = owner;
	}
}
