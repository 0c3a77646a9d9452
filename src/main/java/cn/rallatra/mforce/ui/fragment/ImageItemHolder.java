/*
 * View holder for image rows in the chat list; it adds the image, its focus frame and a progress
 * label.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.FrameLayout;

import cn.rallatra.mforce.ui.view.CacheImageView;
import cn.rallatra.mforce.ui.view.ProgressTextView;

final class ImageItemHolder extends ListItemHolder {
    CacheImageView image;
    FrameLayout focus;
    ProgressTextView textProgress;
}
