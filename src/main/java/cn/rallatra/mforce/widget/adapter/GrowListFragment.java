package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Growth diary ("timeList"): the app's messages grouped by day, newest first, drawn by
 * GrowAdapter. Each group is named by the start of its day in milliseconds. Today's header
 * carries an add icon that opens or closes the add menu, whose entries are the node's child
 * nodes; an entry opens its behavior.
 */
public class GrowListFragment extends ItemCategoryListFragment implements View.OnClickListener {

    private ArrayList<ListItemData> menuItems;

    private GrowAdapter growAdapter;

    private boolean menuOpen;

    @Override
    protected View loadView(View root, LayoutInflater inflater, ViewGroup container) {
        // Menu entries are read only when the view is first built. A reused root keeps the list
        // built then.
        if (root == null) {
            menuItems = new ArrayList<ListItemData>();
            WidgetNode node = getProperty();
            if (node.hasChildren()) {
                for (WidgetNode child : node.getChildren()) {
                    String behaviorId = WidgetHelper.getBehaviorId(child);
                    // Child nodes without a behavior id get no menu entry.
                    if (!StringUtil.isEmpty(behaviorId)) {
                        menuItems.add(new ListItemData(WidgetHelper.getTitle(child), behaviorId));
                    }
                }
            }
        }
        return super.loadView(root, inflater, container);
    }

    @Override
    protected ReplyItemAdapter createItemAdapter() {
        return new MemberCacheLoader();
    }

    /**
     * Every message falls in the group of its day.
     */
    @Override
    protected SectionKeyProvider<ChatMessage> createGroupAdapter(ArrayList<ChatMessage> data) {
        return new SectionKeyProvider<ChatMessage>() {
            @Override
            public String getKey(ChatMessage item) {
                // The key is the local start of the day, so messages from the same calendar day
                // share a group. For example, 09:30 and 21:00 on one day both map to that day's
                // midnight.
                return String.valueOf(getDayStartMillis(item.getTimestamp()));
            }
        };
    }

    /**
     * Names each group after the day of its first message, as GrowAdapter expects.
     */
    @Override
    public ArrayList<ChatGroup> buildGroups(Cursor cursor) {
        ArrayList<ChatGroup> groups = super.buildGroups(cursor);
        if (groups != null) {
            for (ChatGroup group : groups) {
                ChatSectionInfo info = group.getInfo();
                List<ChatMessage> messages = group.getMessages();
                if (info != null && messages != null && !messages.isEmpty()) {
                    // This uses the same day start as createGroupAdapter, so the header name
                    // matches the group's key.
                    info.setName(String.valueOf(getDayStartMillis(messages.get(0).getTimestamp())));
                }
            }
        }
        return groups;
    }

    @Override
    protected ItemGroupAdapter newAdapter(ArrayList<ChatGroup> groups) {
        WidgetEnvironment host = getHost();
        growAdapter = new GrowAdapter(this, host.getContext(), groups,
                (ItemLoader) getCategoryHelper(), this, menuItems);
        // A new adapter starts in the current menu state, so a reload keeps the menu open or
        // closed.
        growAdapter.setEditable(menuOpen);
        return growAdapter;
    }

    /**
     * Start of today in milliseconds; headers from then on are today's.
     */
    public final long getTodayStartMillis() {
        return getDayStartMillis(System.currentTimeMillis());
    }

    private static long getDayStartMillis(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar.getInstance uses the default time zone, so day boundaries follow the device's
        // zone.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Adds one menu row per entry to the container and to views. Each row shows the entry's
     * title, carries the entry as its tag and reports clicks to listener.
     */
    public static void populateMenu(ViewGroup container, ArrayList<ListItemData> items,
            LayoutInflater inflater, ArrayList<View> views, View.OnClickListener listener) {
        for (ListItemData item : items) {
            View row = inflater.inflate(R.layout.grow_menu_item, container, false);
            TextView text = (TextView) row.findViewById(R.id.text);
            String title = item.getTitle();
            // A null title shows as empty text.
            text.setText(title != null ? title : "");
            row.setTag(item);
            row.setOnClickListener(listener);
            container.addView(row);
            views.add(row);
        }
    }

    /**
     * A menu entry opens its behavior and closes the menu; the add icon opens or closes it.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ListItemData) {
            WidgetEnvironment host = getHost();
            WidgetHelper.openBehavior(host, host.getAppId(), null,
                    ((ListItemData) tag).getBehaviorId());
            // Choosing an entry always closes the menu. Any other click toggles it.
            menuOpen = false;
        } else {
            menuOpen = !menuOpen;
        }
        // Before the first adapter exists only the flag changes, and newAdapter applies it later.
        if (growAdapter != null) {
            growAdapter.setEditable(menuOpen);
            growAdapter.notifyDataSetChanged();
        }
    }
}
