/*
 * Expandable list over a list of items in which each ChatGroup is one group, with its section info
 * as header data and its messages as children; any other item gives no header data and no
 * children. Row views are inflated once, get a holder bound and stored as the tag, and are reused
 * from convertView afterwards. Each returned row also carries its group and child positions as
 * keyed tags. Subclasses override the layout ids, holder factories and bind hooks, and the default
 * child bind draws nothing.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class SectionedExpandableAdapter<GH extends SectionHolder, CH extends MessageHolder, T, GT, CT> extends ExpandableAdapterBase {
    private LayoutInflater inflater;
    private ArrayList<T> items;
    private Context context;

    public SectionedExpandableAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    protected final LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        CH holder;
        View v = convertView;

        if (v == null) {
            if (convertView == null) {
                // Inflated with no parent, so the layout root's own layout_ attributes are not
                // applied as they would be with the parent passed.
                convertView = this.inflater.inflate(getChildLayoutId(), null, false);
            }
            holder = createChildHolder();
            bindChildHolder(convertView, holder);
            v= convertView;

        } else {
            holder = (CH) v.getTag();
        }

        GT groupPositionInfo = getGroup(groupPosition);
        CT childPositionInfo = getChild(groupPosition, childPosition);

        bindChildView(v, holder, groupPositionInfo, childPositionInfo, groupPosition, childPosition);

        // positions are kept as tags keyed by the layout ids
        v.setTag(getGroupLayoutId(), groupPosition);
        // Both keys are layout resource ids, which View.setTag(int, Object) needs for keyed tags.
        v.setTag(getChildLayoutId(), childPosition);

        return v;
    }

    @Override
    public final View getGroupItemView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GH holder;
        View v = convertView;

        if (v == null) {
            v = this.inflater.inflate(getGroupLayoutId(), parent, false);
            holder = createGroupHolder();
            bindGroupHolder(v, holder);
        } else {
            holder = (GH) v.getTag();
        }

        GT positionInfo = getGroup(groupPosition);
        bindGroupView(holder, positionInfo, isExpanded, groupPosition, v);
        v.setTag(getGroupLayoutId(), groupPosition);
        // Headers get child position -1, which no child row has, so code reading the tag can tell
        // a header from a child.
        v.setTag(getChildLayoutId(), -1);

        return v;
    }

    protected void bindGroupHolder(View view, GH holder) {
        holder.titleView = (TextView) view.findViewById(R.id.section_title);

        // The holder goes into the plain tag; the keyed position tags are separate and stay
        // untouched.
        view.setTag(holder);
    }

    /**
     * Beyond the shared activity views, child rows bind the activity text, widget container and
     * divider; a lookup that finds nothing leaves that field null.
     */
    protected void bindChildHolder(View view, CH holder) {
        MessageHolder.bindActivityViews(view, holder);

        holder.activityText = (TextView) view.findViewById(R.id.activity);
        holder.widgetContainer = view.findViewById(R.id.widget_container);
        holder.divider = view.findViewById(R.id.divider);

        view.setTag(holder);
    }

    protected void bindChildView(View view, CH holder, GT groupPositionInfo, CT childPositionInfo,
            int groupPosition, int childPosition) {
    }

    protected void bindGroupView(GH holder, GT positionInfo, boolean isExpanded, int groupPosition,
            View view) {

        // Only ChatSectionInfo headers get a title; other header data leaves a recycled title as
        // it was.
        if (positionInfo instanceof ChatSectionInfo) {
            ChatSectionInfo info = (ChatSectionInfo) positionInfo;
            // A visible section with position above zero is titled through the assort_title format
            // filled with name and position, so name Work and position 3 fill its two arguments;
            // otherwise the bare name is shown, empty when null.
            if(info.isVisible() && info.getPosition() > 0){
            String name = info.getName();
            holder.titleView.setText(context.getString(R.string.assort_title, name != null ? name : "",info.getPosition()));
            } else {
            String name = info.getName();
            holder.titleView.setText(name != null ? name : "");
            }
        }
    }


    public final void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public final ArrayList<T> getItems() {
        return items;
    }

    protected int getGroupLayoutId(){
        return R.layout.list_section_item_shrink;
    }

    protected int getChildLayoutId(){
        return R.layout.app_msg_list_item_starred;
    }

    protected GH createGroupHolder() {
        return (GH) new SectionHolder();
    }

    protected CH createChildHolder() {
        return (CH) new MessageHolder();
    }

    /**
     * Clears the stored list itself, which is the list the caller passed in, then drops the
     * reference so both counts fall to zero.
     */
    public final void clearItems() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Returns the message at childPosition of a ChatGroup item; a group position past the end or a
     * non-group item gives null, but a child position past the end throws from ArrayList.get.
     */
    public CT getChild(int groupPosition, int childPosition) {
        if (items != null && items.size() > groupPosition) {
            T obj = items.get(groupPosition);
            if (obj instanceof ChatGroup) {
                ArrayList<ChatMessage> messages = ((ChatGroup) obj).getMessages();
                if (messages != null) return (CT) messages.get(childPosition);
            }
        }

        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        // A null list or a non-group item counts zero children; a group position outside a
        // non-null list throws from ArrayList.get.
        T pos = items != null ? items.get(groupPosition) : null;
        if (pos instanceof ChatGroup) {
            ArrayList<ChatMessage> messages = ((ChatGroup) pos).getMessages();
            return messages != null ? messages.size() : 0;
        }

        return 0;
    }

    public GT getGroup(int groupPosition) {
        if (items != null && items.size() > groupPosition) {
            T obj = items.get(groupPosition);
            if (obj instanceof ChatGroup) return (GT) ((ChatGroup) obj).getInfo();
        }

        return null;
    }

    public int getGroupCount() {
        return items != null ? items.size() : 0;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
