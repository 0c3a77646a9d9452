/*
 * Feeds a grid of event attachments with four kinds of cell: a month-and-year date cell, a plain
 * photo cell, a photo with preview text, and a photo with preview text and a praise count.
 * getItemViewType maps each AttachmentItem's type to one of these kinds. getItemView inflates the
 * matching layout once per recycled view and stores a holder of that kind's class in the view's
 * tag. Cells with a photo first try a local thumbnail file and then the remote URL. The preview
 * and praise kinds share bindPreview. Every cell gets square layout params of the width given to
 * the constructor.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public final class EventPhotoAdapter extends BaseListAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Set by reference through setItems. A null list counts as empty in getCount.
     */
    private List<AttachmentItem> items;

    /**
     * One params object per cell kind, all width by width, so every cell is a square of the same
     * size.
     */
    private AbsListView.LayoutParams photoParams;
    private AbsListView.LayoutParams dateParams;

    private AbsListView.LayoutParams previewParams;
    private AbsListView.LayoutParams praiseParams;

    /**
     * width is the cell edge in pixels for all four kinds. For example, 200 makes each cell 200 by
     * 200.
     */
    public EventPhotoAdapter(Context context, int width) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (photoParams == null) {
            photoParams = new AbsListView.LayoutParams(width, width);
        }
        if (dateParams == null) {
            dateParams = new AbsListView.LayoutParams(width, width);
        }
        if (previewParams == null) {
            previewParams = new AbsListView.LayoutParams(width, width);
        }
        if (praiseParams == null) {
            praiseParams = new AbsListView.LayoutParams(width, width);
        }
    }

    /**
     * Used by preview and praise cells, since PraiseItemHolder extends PreviewItemHolder. The
     * image comes from the local thumbnail file when it exists, else from the remote URL, else
     * from the placeholder. Unlike photo cells, there is no fallback to the local original.
     */
    private void bindPreview(PreviewItemHolder holder, int position) {
        AttachmentItem item = (AttachmentItem) getItem(position);
        String url = item.getRemoteUri();
        String path = ImageDisplay.thumbUrl(item.getLocalUri());
        if (!StringUtil.isEmpty(path) && new File(path).exists()) {
            ImageDisplay.displayDefault(holder.photoIcon, path);
        } else if (!StringUtil.isEmpty(url)) {
            ImageDisplay.displayPicture(holder.photoIcon, url);
        } else {
            holder.photoIcon.setImageResource(R.drawable.picture);
        }
        // An empty or null preview hides the preview area and blanks the text, so a recycled cell
        // does not keep old text.
        String previewStr = item.getPreview();
        if (StringUtil.isEmpty(previewStr)) {
            holder.previewView.setVisibility(View.GONE);
            holder.previewText.setText("");
        } else {
            holder.previewView.setVisibility(View.VISIBLE);
            if (previewStr == null) {
                previewStr = "";
            }
            holder.previewText.setText(previewStr);
        }
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {
        View itemView = view;
        // The type picks both the layout and the holder class. A recycled view passed in here is
        // one of the same type, so its tag holds the matching holder.
        switch (getItemViewType(position)) {
            case 0:
                DateItemHolder dateHolder;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.layout_photo_date, parent, false);
                    itemView.setLayoutParams(dateParams);
                    dateHolder = new DateItemHolder(this);
                    dateHolder.monthText = (TextView) itemView.findViewById(R.id.month);
                    dateHolder.yearText = (TextView) itemView.findViewById(R.id.year);
                    itemView.setTag(dateHolder);
                } else {
                    dateHolder = (DateItemHolder) itemView.getTag();
                }

                AttachmentItem item = (AttachmentItem) getItem(position);
                long time = item.getTimestamp();
                // Uses the device's default time zone, so the month shown for a timestamp near a
                // month boundary depends on it.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(time);
                int month = c.get(Calendar.MONTH);
                int year = c.get(Calendar.YEAR);
                // Calendar months start at 0. A March timestamp gives month 2 and text "3", which
                // becomes "  3" because values under 10 get two leading spaces; December gives
                // "12".
                String monthValue = String.valueOf(month + 1);
                if (month + 1 < 10) {
                    monthValue = "  " + monthValue;
                }
                dateHolder.monthText.setText(context.getString(R.string.month_fmt, monthValue));
                dateHolder.yearText.setText(String.valueOf(year));
                break;
            case 1:
                PhotoItemHolder holder;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.foot_imag_item, parent, false);
                    holder = new PhotoItemHolder(this);
                    holder.photoIcon = (ImageView) itemView.findViewById(R.id.photo_icon);
                    itemView.setLayoutParams(photoParams);
                    itemView.setTag(holder);
                } else {
                    holder = (PhotoItemHolder) itemView.getTag();
                }

                // Photo cells try the local thumbnail, then the remote URL, then the local
                // original, then the placeholder, so a remote URL is preferred over a local
                // original that has no thumbnail. Each local path is used only if its file exists.
                AttachmentItem attachmentItem2 = (AttachmentItem) getItem(position);
                String url2 = attachmentItem2.getRemoteUri();
                String path2 = attachmentItem2.getLocalUri();

                String thumbPath2 = ImageDisplay.thumbUrl(path2);
                if (!StringUtil.isEmpty(thumbPath2) && new File(thumbPath2).exists()) {
                    ImageDisplay.displayDefault(holder.photoIcon, thumbPath2);
                } else if (!StringUtil.isEmpty(url2)) {
                    ImageDisplay.displayPicture(holder.photoIcon, url2);
                } else if (!StringUtil.isEmpty(path2) && new File(path2).exists()) {
                    ImageDisplay.displayDefault(holder.photoIcon, path2);
                } else {
                    holder.photoIcon.setImageResource(R.drawable.picture);
                }
                break;
            case 2:
                PreviewItemHolder previewHolder;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.event_image_preview_item, parent, false);
                    previewHolder = new PreviewItemHolder(this);
                    previewHolder.photoIcon = (ImageView) itemView.findViewById(R.id.photo_icon);
                    previewHolder.previewText = (TextView) itemView.findViewById(R.id.preview);
                    previewHolder.previewView = itemView.findViewById(R.id.preview_view);
                    itemView.setLayoutParams(previewParams);
                    itemView.setTag(previewHolder);
                } else {
                    previewHolder = (PreviewItemHolder) itemView.getTag();
                }
                bindPreview(previewHolder, position);
                break;
            case 3:
                PraiseItemHolder praiseHolder;
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.event_image_praise_item, parent, false);
                    praiseHolder = new PraiseItemHolder(this);
                    praiseHolder.photoIcon = (ImageView) itemView.findViewById(R.id.photo_icon);
                    praiseHolder.previewText = (TextView) itemView.findViewById(R.id.preview);
                    praiseHolder.previewView = itemView.findViewById(R.id.preview_view);
                    praiseHolder.praiseCount = (TextView) itemView.findViewById(R.id.number);
                    itemView.setLayoutParams(praiseParams);
                    itemView.setTag(praiseHolder);
                } else {
                    praiseHolder = (PraiseItemHolder) itemView.getTag();
                }
                // Item types 3 and 4 both arrive here. A count of 5 shows as 5.
                AttachmentItem attachmentItem = (AttachmentItem) getItem(position);
                // Zero or negative praise counts are shown as
                // "0".
                int number = attachmentItem.getPraiseCount();
                if (number > 0) {
                    praiseHolder.praiseCount.setText(String.valueOf(number));
                } else {
                    praiseHolder.praiseCount.setText("0");
                }
                // Image and preview text are bound by the same code as type 2 cells.
                bindPreview(praiseHolder, position);
                break;
            // getItemViewType returns only 0 to 3, so this branch is not reached.
            default:
                break;
        }
        return itemView;
    }

    /**
     * Stores the list by reference and sends no change notification by itself.
     */
    public void setItems(List<AttachmentItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when no list is set. An out-of-range position still throws from
        // List.get.
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries are the AttachmentItems given to setItems.
        AttachmentItem item = (AttachmentItem) getItem(position);
        // Item type 0 maps to date, 1 to photo, 2 to preview, 3 and 4 to praise, and any other
        // value to photo. Results must stay within 0 to getViewTypeCount() - 1, which is 0 to 3
        // here.
        int type;
        switch (item.getType()) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2: // 文本摘要
                type = 2;
                break;
            case 3: // 赞
            case 4: // 赞
                type = 3;
                break;
            default:
                type = 1;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns. A fifth kind needs
        // this raised to 5.
        return 4;
    }
}
