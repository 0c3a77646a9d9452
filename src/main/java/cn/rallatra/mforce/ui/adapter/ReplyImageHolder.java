/*
 * Keeps the image view of an image reply row for reuse.
 */
package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.ReplyImageView;

public final class ReplyImageHolder {
    public ReplyImageView imageView;
}
