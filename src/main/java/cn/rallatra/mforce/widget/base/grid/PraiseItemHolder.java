/*
 * A preview holder plus the praise count text, so that bindPreview can still fill its image and
 * preview text.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.widget.TextView;

public final class PraiseItemHolder extends PreviewItemHolder{

    public TextView praiseCount;
    final EventPhotoAdapter owner;

    public PraiseItemHolder(EventPhotoAdapter owner) {
        super(owner);
        this.owner = owner;
    }
}
