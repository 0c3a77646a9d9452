/*
 * Feeds a photo picker grid of PhotoSelection entries: item type 1 becomes a camera cell and the
 * rest become photo cells with a check box. Every cell is square at the size given to the
 * constructor, and the one click listener passed there is set on the camera button and on each
 * photo's select area. The check box takes no clicks itself; the select area carries the check box
 * under R.id.widget_photo and the current PhotoSelection as its plain tag, both of which the
 * listener receives through the clicked view.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.rallatra.mforce.logic.message.PhotoSelection;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

/**
 * 图片选择适配器
 */
public final class PhotoSelectorAdapter extends
        EditableGridAdapter<PhotoSelection>
{

    /**
     * Separate params objects for camera and photo cells, though both use the same size.
     */
    private AbsListView.LayoutParams cameraLayoutParams;

    private AbsListView.LayoutParams photoLayoutParams;

    private View.OnClickListener photoClickListener;

    /**
     * @param itemSize 格子大小
     * @param l        点击事件监听
     */
    public PhotoSelectorAdapter(int itemSize, View.OnClickListener l) {
        if (cameraLayoutParams == null) {
            cameraLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        }

        if (photoLayoutParams == null) {
            photoLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        }
        photoClickListener = l;
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 1 gives the camera cell (0), type 2 (a gallery photo) gives view type 1, and
        // any other type gives view type 2; getView builds a photo cell for both 1 and 2.
        int type = getItem(position).getType();
        if (1 == type) {
            return 0;
        } else if (2 == type) {
            return 1;
        } else if (3 == type) {
            return 2;
        }

        return 2;
    }

    @Override
    public int[] getViewTypes() {
        // Lists every value getItemViewType returns.
        return new int[]{0, 1, 2};
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        switch (getItemViewType(position)) {
            case 1:
            case 2: {
                View view = convertView;
                PhotoViewHolder holder;

                if (null == view) {
                    view = inflater.inflate(R.layout.photo_selector_image_item, parent, false);
                    holder = new PhotoViewHolder(this);
                    holder.selectArea = view.findViewById(R.id.photo_select_view);
                    holder.photoIcon = (ImageView) view.findViewById(R.id.photo_icon);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.photo_check);
                    // Clicks go to the select area instead, so the box shows state but isn't
                    // toggled by a direct tap.
                    holder.checkBox.setOnClickListener(null);
                    holder.checkBox.setClickable(false);
                    holder.selectArea.setTag(R.id.widget_photo, holder.checkBox);
                    holder.selectArea.setOnClickListener(photoClickListener);
                    view.setLayoutParams(photoLayoutParams);
                    // The holder is stored under a key, leaving the plain tag of the root free.
                    view.setTag(R.id.widget_photo_holder, holder);
                } else {
                    holder = (PhotoViewHolder) view.getTag(R.id.widget_photo_holder);
                }

                PhotoSelection selection = getItem(position);
                // Select type -1, or any value other than 0 and 1, hides the box; 0 shows it
                // unchecked and 1 checked.
                int selected = selection.getSelectType();
                if (-1 != selected) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if (0 == selected) {
                        holder.checkBox.setChecked(false);
                    } else if (1 == selected) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setVisibility(View.GONE);
                    }
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                // Set on every bind, so a recycled cell always points at its current selection.
                holder.selectArea.setTag(selection);

                // 初始化缩略图显示
                ImageDisplay.displayDefault(holder.photoIcon, selection.getLocalUri());

                return view;
            }

            case 0: {
                View view = convertView;
                // The camera cell has no per-item data, so a recycled one is returned unchanged.
                if (null == convertView) {
                    view = inflater.inflate(R.layout.photo_selector_take_photo, parent, false);
                    view.setLayoutParams(cameraLayoutParams);
                    view.findViewById(R.id.take_photo).setOnClickListener(photoClickListener);
                }
                return view;
            }
        }

        // Unreached, since every view type is handled above.
        return convertView;
    }

}
