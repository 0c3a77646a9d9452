/*
 * Holds the views of an image reply row on top of the common message fields;
 * ReplyListAdapter2.newView fills them and bindView switches the progress, fail and loading views
 * from the file's status.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.view.CacheImageView;
import cn.rallatra.mforce.ui.view.ProgressTextView;

final class ImageViewHolder extends MessageHolder {
    public FrameLayout contentContainer;
    public CacheImageView pictureView;
    public ProgressTextView progressText;
    public ProgressBar sendingProgress;
    public ImageView failIcon;
    public FrameLayout loadingContainer;

    ImageViewHolder() {}
}
