/*
 * Supplies the rows of a file list from a list of Media records. It inflates one shared row layout
 * and reuses it through a MediaFileViewHolder kept in the view's tag. Each row shows an icon
 * chosen from the file name's extension, the file name and the size in megabytes. A row gets a
 * solid background when its id appears in selectedIds and a dashed one otherwise. setMedia
 * replaces the data and triggers a redraw, while selectedIds is assigned from outside and takes
 * effect on the next getView.
 */
package cn.rallatra.mforce.widget.common.videofiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.util.List;

final class MediaFilesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Ids of media to show as selected. It is read on every getView, so assigning it needs a
     * notifyDataSetChanged before rows change; null means nothing is selected.
     */
    List<String> selectedIds;

    public MediaFilesAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Held by reference, not copied; null is allowed and reads as an empty list.
     */
    private List<Media> media;

    private Media getMedia(int position) {
        return media.get(position);
    }

    public void setMedia(List<Media> media) {
        this.media = media;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == media ? 0 : media.size();
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are reported although both use the same layout, so recycled views are only
        // handed back to rows of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Media m = getMedia(position);
        String type = m.getType();
        // Any type other than "video", including null, counts as type 1.
        return "video".equals(type) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        int layoutId;
        MediaFileViewHolder holder;
        // A fresh row inflates the layout and caches its views in the holder; a recycled row reads
        // the holder back from its tag.
        if (convertView == null) {
            holder = new MediaFileViewHolder();
            layoutId = R.layout.widget_grid_files_item;
            convertView = inflater.inflate(layoutId, parent, false);
            holder.icon = (TextView) convertView.findViewById(R.id.file_icon);
            holder.title = (TextView) convertView.findViewById(R.id.file_title);
            holder.content = (TextView) convertView.findViewById(R.id.file_content);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.widget_file);
            convertView.setTag(holder);
        } else {
            holder = (MediaFileViewHolder) convertView.getTag();
        }
        Media m = getMedia(position);
        // Case 0 has no break, so video rows run the same binding code as file rows below.
        switch (type) {
            case 0: {
                // video
            }
            case 1: {
                // file
                if (m != null) {
                    String url = m.getId();
                    // Matched against media ids: a selected row gets the normal item background,
                    // others a dashed outline.
                    if (selectedIds != null && selectedIds.contains(url)) {
                        holder.container.setBackgroundResource(R.drawable.bg_pref_item_single_normal);
                    } else {
                        holder.container.setBackgroundResource(R.drawable.bg_dashed_rect);
                    }
                    String fileName = m.getFileName();
                    // Reduces the name to the part after the last dot: "a.tar.gz" gives dotPos 5
                    // and "gz". A name with no dot, or one ending in a dot, is passed on whole,
                    // and null stays null.
                    if (fileName != null && fileName.length() > 0) {
                        int dotPos = fileName.lastIndexOf('.');
                        if (0 <= dotPos && dotPos < fileName.length() - 1) {
                            fileName = fileName.substring(dotPos + 1);
                        }
                    }
                    final int icon = NetworkUtils2.getFileIconRes(fileName);
                    holder.icon.setBackgroundResource(icon);

                    // The title uses the full file name, not the extension left in fileName.
                    holder.title.setText(m.getFileName() != null ? m.getFileName() : "");

                    long size = m.getSize();
                    // Converts bytes to megabytes: 5242880 gives 5.0, and the float keeps
                    // fractions such as 1.5 for 1572864.
                    float bytes = size / 1048576f;// 1024*1024
                    // The pattern comes from string resources and receives the megabyte value as a
                    // float.
                    String format = String.format(context.getString(R.string.file_size_format), bytes);
                    holder.content.setText(format);
                }
            }
            break;
            default:
                break;
        }
        return convertView;
    }
}
