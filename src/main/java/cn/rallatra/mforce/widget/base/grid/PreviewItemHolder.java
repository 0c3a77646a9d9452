/*
 * Holds the image, preview text and preview area of an EventPhotoAdapter preview cell.
 * PraiseItemHolder extends it for praise cells.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PreviewItemHolder{

    public TextView previewText;
    public ImageView photoIcon;
    public View previewView;

    final EventPhotoAdapter owner;

    public PreviewItemHolder(EventPhotoAdapter owner) {
        this.owner = owner;
    }
}
