/*
 * Shows stored message files (MsgFile) as cards in the same two layouts as FileMediaAdapter: a
 * file whose type is 9 gets the url card with name, description and an icon loaded from its remote
 * URI, and any other gets the file card with an extension icon, name and formatted length.
 * createView inflates by view type and fills an ItemHolder, and bindView switches on the same view
 * type, so the two must stay in step.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

/**
 * 文件、链接列表适配器
 */
final class FootFileMediaAdapter extends ListBaseAdapter
{
    final FootFileMediaListView listView;

    private static final int VIEW_TYPE_NEW = 1;

    //默认显示UI
    private static final int VIEW_TYPE_DEFAULT = 0;

    public FootFileMediaAdapter(FootFileMediaListView selectorListView,Context context) {
        super(context);
        listView = selectorListView;
    }

    @Override
    public final ViewHolder newHolder() {
        return new ItemHolder(this);
    }

    @Override
    public final View createView(ViewHolder holder, ViewGroup viewGroup, int i) {
        View view;
        ItemHolder itemHolder = (ItemHolder)holder;
        switch (getItemViewType(i)){
            case VIEW_TYPE_NEW:
                view=getInflater().inflate(R.layout.widget_card_url_show, viewGroup, false);
                break;
            case VIEW_TYPE_DEFAULT:
            default:
                view=getInflater().inflate(R.layout.widget_card_file_show, viewGroup, false);
                break;
        }
        itemHolder.fileView=  view.findViewById(R.id.file_view);
        itemHolder.icon = (ImageView) view.findViewById(R.id.icon);
        itemHolder.titleView = (TextView) view.findViewById(R.id.title);
        itemHolder.contentView = (TextView) view.findViewById(R.id.content);
        view.setTag(itemHolder);
        return view;
    }

    @Override
    public final void bindView(ViewHolder holder, Object o, int i) {
        ItemHolder itemHolder=(ItemHolder)holder;
        MsgFile category = (MsgFile)o;
        switch (getItemViewType(i)){
            case VIEW_TYPE_NEW:{
                // Each card's file view carries its MsgFile under R.id.tag_obj.
                itemHolder.fileView.setTag(R.id.tag_obj, category);
                String title = category.getFileName();
                itemHolder.titleView.setText(title == null ? "" : title);
                String desc = category.getDesc();
                itemHolder.contentView.setText(desc == null ? "" : desc);
                ImageDisplay.displayUrlItem(itemHolder.icon, category.getRemoteUri(), false);
                break;
            }
            case VIEW_TYPE_DEFAULT:
            default:{
                itemHolder.fileView.setTag(R.id.tag_obj, category);
                // The icon is picked from the extension NetworkUtils2 takes from the file name; a
                // url card's icon instead loads from its remote URI.
                itemHolder.icon.setImageResource(NetworkUtils2.extensionIcon(NetworkUtils2.fileExtension(category.getFileName())));
                String name = category.getFileName();
                itemHolder.titleView.setText(name == null ? "" : name);
                // The length is turned into readable size text; a null result shows as empty.
                String size= NetworkUtils2.formatSize(category.getLength());
                itemHolder.contentView.setText(size == null ? "" : size);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int i) {
        // A null item falls back to the file card.
        Object category=getItem(i);
        int type=VIEW_TYPE_DEFAULT;
        if(null!=category){
            MsgFile model=(MsgFile)category;
            // Only type 9 selects the url card layout.
            if(9==model.getType()){
                type=VIEW_TYPE_NEW;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 and 1, matching the constants above.
        return 2;
    }
}
