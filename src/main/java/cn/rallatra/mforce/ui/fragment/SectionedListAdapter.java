/*
 * A list adapter that flattens a ListModel's sections into a single list where each header is
 * followed by its items. Rows are drawn either as section headers through the model's
 * SectionTitleProvider or as item rows through its ItemTextProvider. The choice between the two
 * depends on the runtime class of each element.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class SectionedListAdapter extends BaseListAdapter2 {

    private ListModel dataSource;

    /**
     * Holds the flattened headers and items in display order. It is null when nothing was added,
     * and getCount then returns 0.
     */
    private ArrayList sectionItems;

    private LayoutInflater inflater;

    /**
     * getItemViewType compares each element's exact class against this value, so it must be set
     * before rows are drawn.
     */
    private Class<?> itemClass;

    private Class<?> sectionClass;

    public SectionedListAdapter(Context context) {
        super();

        inflater = LayoutInflater.from(context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
        ItemViewHolder holder;
        // View type 0 is drawn as a section header, and any other type is drawn as an item row.
        if(viewType == 0) {
            SectionViewHolder holder2 = null;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                holder2 = new SectionViewHolder();
                convertView.setTag(holder2);
                holder2.titleView = (TextView) convertView.findViewById(R.id.section_title);
            } else {
                holder2 = (SectionViewHolder) convertView.getTag();
            }

            Object item = getItem(position);
            SectionTitleProvider provider = dataSource.getSectionProvider();
            String sectionTitle = provider.getSectionTitle(item);
            holder2.titleView.setText(sectionTitle != null ? sectionTitle : "");
        } else {
            // A new row gets its holder from createViewHolder and its views from initViewHolder,
            // so subclasses can override both together for a custom layout.
            if(convertView == null) {
                convertView = inflater.inflate(getItemLayoutId(), parent, false);
                holder = createViewHolder();
                convertView.setTag(holder);
                initViewHolder(convertView, holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final Object item = getItem(position);
            bindItemView(position, item, holder, convertView);
        }


        return convertView;
    }

    /**
     * 列表项在列表结构中的布局ID
     *
     * @return 布局ID
     */
    protected int getItemLayoutId() {
        return R.layout.app_list_item;
    }

    @SuppressWarnings("unchecked")
    protected void bindItemView(int position, Object item, ItemViewHolder holder, View convertView) {
        ItemTextProvider provider = dataSource.getItemProvider();
        // The icon string is passed straight to ImageDisplay, while null titles and contents
        // become empty strings so reused rows are cleared.
        ImageDisplay.displayAppIcon(holder.icon, provider.getIcon(item));
        String title = provider.getTitle(item);
        holder.title.setText(title != null ? title : "");
        String content = provider.getContent(item);
        holder.content.setText(content != null ? content : "");
    }

    protected void initViewHolder(View convertView, ItemViewHolder holder) {
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.content = (TextView) convertView.findViewById(R.id.content);
    }

    @SuppressWarnings("unchecked")
    public final void setDataSource(ListModel dataSource) {
        // Null headers and empty item lists are skipped. For example, sections [h1: x, y] and
        // [null: z] flatten to [h1, x, y, z], and an all-empty model leaves the list null.
        ArrayList items = null;
        if(dataSource != null) {
            List<? extends Section> sections = dataSource.getSections();
            if(sections != null && !sections.isEmpty()) {
                for(Section section : sections) {
                    Object header = section.getHeader();
                    if(header != null) {
                        if(items == null) {
                            items = new ArrayList();
                        }
                        items.add(header);
                    }

                    List<?> list = section.getItems();
                    if(list != null && !list.isEmpty()) {
                        if(items == null) {
                            items = new ArrayList();
                        }
                        items.addAll(list);
                    }
                }
            }
        }

        // The flattened list is stored with the model, but this method does not notify observers
        // of the change.
        sectionItems = items;
        this.dataSource = dataSource;
    }

    public final void setSectionClass(Class<?> sectionClass) {
        this.sectionClass = sectionClass;
    }


    protected ItemViewHolder createViewHolder() {
        return new ItemViewHolder();
    }

    public final void setItemClass(Class<?> itemClass) {
        this.itemClass = itemClass;
    }

    @Override
    public int getCount() {
        return sectionItems == null ? 0 : sectionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return sectionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0, the header type in getView, only when the element's class is exactly
        // itemClass, with no subclass match. Every other element is type 1.
        return getItem(position).getClass() == itemClass ? 0 : 1;
    }

}
