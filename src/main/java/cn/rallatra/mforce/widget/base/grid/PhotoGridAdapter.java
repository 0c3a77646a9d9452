/*
 * Shows the MsgFile items of an EditableGridAdapter as square photo cells of the width given to
 * the constructor. Every item maps to view type 0. That type inflates foot_imag_item once and
 * keeps the image view in a PhotoGridHolder tag. It picks the picture from the local thumbnail,
 * the local file, the remote URL or the placeholder, in that order.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import java.io.File;

public final class PhotoGridAdapter extends EditableGridAdapter<MsgFile> {

    private AbsListView.LayoutParams itemLayoutParams;

    /**
     * cellWidth sets both sides in pixels. For example, 120 gives 120 by 120 cells.
     */
    public PhotoGridAdapter(int cellWidth) {
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(cellWidth, cellWidth);
        }
    }

    @Override
    public View getView(View view, LayoutInflater inflater, ViewGroup parent, int position) {
        View itemView = view;
        PhotoGridHolder holder;
        switch (getItemViewType(position)) {
            case 0 :
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.foot_imag_item, parent, false);
                    holder = new PhotoGridHolder(this);
                    holder.photoIcon = (ImageView) itemView.findViewById(R.id.photo_icon);
                    itemView.setLayoutParams(itemLayoutParams);
                    itemView.setTag(holder);
                } else {
                    holder = (PhotoGridHolder) itemView.getTag();
                }

                MsgFile item = getItem(position);
                String url = item.getRemoteUri();
                String path = item.getLocalUri();

                // Here local files come before the remote URL, the reverse of EventPhotoAdapter
                // photo cells. Each local path is used only when its file exists.
                String thumbPath = ImageDisplay.thumbUrl(path);
                if (!StringUtil.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                    ImageDisplay.displayDefault(holder.photoIcon, thumbPath);
                } else if (!StringUtil.isEmpty(path) && new File(path).exists()) {
                    ImageDisplay.displayDefault(holder.photoIcon, path);
                } else if (!StringUtil.isEmpty(url)) {
                    ImageDisplay.displayPicture(holder.photoIcon, url);
                } else {
                    holder.photoIcon.setImageResource(R.drawable.picture);
                }

                break;
            default:
                break;
        }
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        MsgFile item = getItem(position);
        int type;
        switch (item.getType()) {
            default:
                type = 0;
                break;
        }
        return type;
    }

    @Override
    public int[] getViewTypes() {
        return new int[] { 0 };
    }
}
