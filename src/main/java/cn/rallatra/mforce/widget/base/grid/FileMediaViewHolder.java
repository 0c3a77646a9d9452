/*
 * Holds the card views one FileMediaAdapter row fills, found once in createView, plus the adapter
 * that created it.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class FileMediaViewHolder implements ViewHolder
{
    ImageView icon;
    TextView titleView;
    TextView contentView;
    View fileView;

    final FileMediaAdapter adapter;

    public FileMediaViewHolder(FileMediaAdapter fileMediaAdapter) {
        this.adapter=fileMediaAdapter;
    }
}
