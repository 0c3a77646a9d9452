/*
 * Shows attachment pictures as square cells of a fixed size. Every attachment maps to view type 0,
 * and getView builds or reuses a cell with a FootImageViewHolder, then picks the image source: the
 * local thumbnail if that file exists, else the local file if it exists, else the remote URI, else
 * a placeholder drawable.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import java.io.File;

//图片列表适配器
public final class FootImageAdapter extends EditableGridAdapter<AttachmentItem>
{

    /**
     * Shared by every cell, so all get the width and height passed to the constructor.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    /**
     * @param itemSize 格子大小
     */
    public FootImageAdapter(int itemSize) {
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every attachment type maps to view type 0.
        AttachmentItem attachmentItem = getItem(position);
        switch (attachmentItem.getType()) {
            default:
                return 0;
        }
    }

    @Override
    public int[] getViewTypes() {
        // Declares the single view type that getItemViewType returns.
        return new int[]{0};
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                View view = convertView;
                FootImageViewHolder holder;

                if (null == view) {
                    view = inflater.inflate(R.layout.foot_imag_item, parent, false);
                    holder = new FootImageViewHolder(this);
                    holder.icon = (ImageView) view.findViewById(R.id.photo_icon);
                    // Set only on new views; recycled views already carry these params.
                    view.setLayoutParams(itemLayoutParams);
                    view.setTag(holder);
                } else {
                    holder = (FootImageViewHolder) view.getTag();
                }

                AttachmentItem model = getItem(position);

                String remoteUri = model.getRemoteUri();
                String localUri = model.getLocalUri();
                // The thumbnail path comes from the local URI; each candidate is used only if
                // non-empty and, for local paths, present on disk.
                String  thumnilUrl = ImageDisplay.thumbUrl(localUri);
                if (!StringUtil.isEmpty(thumnilUrl) && new File(thumnilUrl).exists()) {
                    //本地缩略图存在显示
                    ImageDisplay.displayDefault(holder.icon, thumnilUrl);
                }else if (!StringUtil.isEmpty(localUri) && new File(localUri).exists()) {
                    ImageDisplay.displayDefault(holder.icon, localUri);
                } else if (!StringUtil.isEmpty(remoteUri)) {
                    ImageDisplay.displayPicture(holder.icon, remoteUri);
                } else {
                    holder.icon.setImageResource(R.drawable.picture);
                }

                return view;
            }
        }

        // Unreached while every item maps to type 0.
        return convertView;
    }

}
