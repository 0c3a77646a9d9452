/*
 * Lists AppMessage.Media entries as cards: media whose type is the string "url" use the url card
 * layout with title, description and a loaded icon, and all others use the file card with an
 * extension icon, file name and formatted size. createView inflates the layout for the row's view
 * type and fills a FileMediaViewHolder. bindView switches on the same view type and stores the
 * media under R.id.tag_obj on the file view.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

final class FileMediaAdapter extends ListBaseAdapter
{
    final FileMediaSelectorListView listView;

    private static final int VIEW_TYPE_NEW = 1;

    //默认显示UI
    private static final int VIEW_TYPE_DEFAULT = 0;

    public FileMediaAdapter(FileMediaSelectorListView selectorListView, Context context) {
        super(context);
        listView = selectorListView;
    }

    @Override
    public final ViewHolder newHolder() {
        return new FileMediaViewHolder(this);
    }

    @Override
    public final View createView(ViewHolder holder, ViewGroup viewGroup, int i) {
        View view;
        FileMediaViewHolder viewHolder = (FileMediaViewHolder) holder;
        // bindView switches on the same value, so both must map a type to matching views.
        switch (getItemViewType(i)) {
            case VIEW_TYPE_NEW:
                view = getInflater().inflate(R.layout.widget_card_url_show, viewGroup, false);
                break;
            case VIEW_TYPE_DEFAULT:
            default:
                view = getInflater().inflate(R.layout.widget_card_file_show, viewGroup, false);
                break;
        }
        viewHolder.fileView = view.findViewById(R.id.file_view);
        viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.titleView = (TextView) view.findViewById(R.id.title);
        viewHolder.contentView = (TextView) view.findViewById(R.id.content);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public final void bindView(ViewHolder holder, Object o, int i) {
        FileMediaViewHolder viewHolder = (FileMediaViewHolder) holder;
        AppMessage.Media category = (AppMessage.Media) o;
        switch (getItemViewType(i)) {
            case VIEW_TYPE_NEW: {
                viewHolder.fileView.setTag(R.id.tag_obj, category);
                // A missing name or description is shown as an empty string rather than passed as
                // null.
                String title = category.getFileName();
                viewHolder.titleView.setText(title == null ? "" : title);
                String desc = category.getDescrible();
                viewHolder.contentView.setText(desc == null ? "" : desc);
                ImageDisplay.displayUrlItem(viewHolder.icon, category.getFileUri(), false);
                break;
            }
            case VIEW_TYPE_DEFAULT:
            default: {
                viewHolder.fileView.setTag(R.id.tag_obj, category);
                // The icon is chosen from the extension NetworkUtils2 extracts from the file name.
                viewHolder.icon.setImageResource(NetworkUtils2.extensionIcon(NetworkUtils2.fileExtension(category.getFileName())));
                String name = category.getFileName();
                viewHolder.titleView.setText(name == null ? "" : name);
                String size = NetworkUtils2.formatSize(category.getSize());
                viewHolder.contentView.setText(size == null ? "" : size);
                break;
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null item gets the default type; otherwise only a media type equal to "url" gives the
        // url card.
        Object category = getItem(position);
        int type = VIEW_TYPE_DEFAULT;
        if (category != null) {
            AppMessage.Media model = (AppMessage.Media) category;
            String name = "url";
            // Calling equals on the constant keeps a null media type from throwing; it just yields
            // the default card.
            boolean isNew = name.equals(model.getType());
            type = isNew ? VIEW_TYPE_NEW : VIEW_TYPE_DEFAULT;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 and 1, matching the constants above.
        return 2;
    }
}
