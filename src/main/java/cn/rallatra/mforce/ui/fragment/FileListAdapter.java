/*
 * Renders FileItem rows in three view types that match item types 0 (directory), 1 (parent entry)
 * and 2 (file, also used for any other type). Rows are recycled through holders stored as view
 * tags. Parent entries use the file_back_row layout with a BaseFileHolder; all others use file_row
 * with a FileDetailHolder. setItems only stores the list, so callers call notifyDataSetChanged
 * afterwards.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.util.List;

public final class FileListAdapter
        extends BaseAdapter {

    private LayoutInflater inflater;

    private List<FileItem> items;

    private Context context;

    public FileListAdapter(Context context) {

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private static void bindRow(FileDetailHolder holder, FileItem item) {
        holder.name.setText(item.getName());
        holder.details.setText(item.getDetails());
    }

    public final FileItem getEntry(int position) {
        return items.get(position);
    }

    /**
     * Keeps the given list itself, not a copy; null makes the adapter empty.
     */
    public final void setItems(List<FileItem> items) {
        this.items = items;
    }

    /**
     * Exact, case-sensitive match on names in the current list; a null name or a null list gives
     * false.
     */
    public final boolean containsName(String name) {

        if (name == null) {
            return false;
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                String src = items.get(i).getName();
                if (name.equals(src)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Types other than 0 and 1 map to 2, keeping every result below getViewTypeCount as ListView
     * recycling requires.
     */
    @Override
    public final int getItemViewType(int position) {

        int type = getEntry(position).getType();
        switch (type) {

        // directory
        case 0:
            return 0;

        // return to parent directory
        case 1:
            return 1;

        default:
            return 2;
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Must stay 3 to cover every value getItemViewType returns.
        return 3;
    }

    @Override
    public final View getView(final int position, View convertView,
            ViewGroup parent) {

        final int itemType = getItemViewType(position);
        BaseFileHolder holder = null;

        // ListView hands back a convertView only from the same view type, so the tag cast matches
        // the layout inflated for that type.
        switch (itemType) {

        case 1:

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.file_back_row, parent,
                        false);

                holder = new BaseFileHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(holder);

            } else {
                holder = (BaseFileHolder) convertView.getTag();
            }

            break;

        default:
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.file_row, parent, false);

                holder = new FileDetailHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                ((FileDetailHolder) holder).details = (TextView) convertView
                        .findViewById(R.id.details);

                convertView.setTag(holder);

            } else {
                holder = (FileDetailHolder) convertView.getTag();
            }
            break;
        }

        final FileItem item = getEntry(position);

        switch (itemType) {

        case 0:
            holder.icon
                    .setImageResource(R.drawable.ic_folder);
            bindRow((FileDetailHolder) holder, item);
            break;

        case 1:
            holder.icon.setImageResource(R.drawable.ic_file_choose_back);
            holder.name.setText(item.getName());

            break;

        default:

            // lastIndexOf gives -1 when there is no dot, so the whole name is used. After
            // lowercasing, "report.PDF" yields "pdf" and "README" yields "readme".
            String suffix = item.getName().substring(
                    item.getName().lastIndexOf('.') + 1);
            if (suffix == null) {
                suffix = "";
            }

            holder.icon
                    .setImageResource(NetworkUtils2.getFileIconRes(suffix
                            .toLowerCase()));

            bindRow((FileDetailHolder) holder, item);

            break;
        }

        return convertView;
    }
}
