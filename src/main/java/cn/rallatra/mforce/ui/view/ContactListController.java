/*
 * Drives a single-choice ListView of contact group records. reloadItems loads the records for the
 * owner and group, filtered by category when one is set, and moves the group with id "0" to the
 * front or end. When that group is missing, it adds a placeholder for it, then feeds the list to a
 * ContactListAdapter. selectItem checks the row that matches a group id. Header tips, a footer
 * button and a one-entry edit context menu report back through an ItemActionListener.
 * FooterClickListener reads the listener field directly, and onMenuItemClick uses the record that
 * onCreateContextMenu saved.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContactListController implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
    private Context context;
    private ListView listView;
    private ContactListAdapter adapter;
    private String ownerId;
    private String groupId;
    /**
     * Set to true in the constructor; together with an empty category, it lets reloadItems add a
     * placeholder default group.
     */
    private boolean showPlaceholder;
    /**
     * When true, the default group goes at the end of the list; otherwise it goes at the front.
     */
    private boolean appendAtEnd;
    private String placeholderText;
    ItemActionListener listener;
    private String category;
    /**
     * The record the context menu was opened on; it is read when the menu's edit entry is clicked.
     */
    private ContactGroupRecord selectedItem;

    public ContactListController(Context context, ListView listView, String ownerId,
                                 String groupId, boolean appendAtEnd, String placeholderText) {
        this.context = context;
        this.listView = listView;
        this.ownerId = ownerId;
        this.groupId = groupId;
        this.showPlaceholder = true;
        this.appendAtEnd = appendAtEnd;
        this.placeholderText = placeholderText;
        // Lets focusable views inside rows take focus; single choice mode makes setItemChecked in
        // selectItem keep at most one row checked.
        this.listView.setItemsCanFocus(true);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    public final void bindContextMenu() {
        // Must be called before onCreateContextMenu can run for long-pressed rows.
        this.listView.setOnCreateContextMenuListener(this);
    }

    public final void applyListStyle(LayoutInflater layoutInflater) {
        UiUtils.addBottomPaddingFooter(layoutInflater, this.listView);
    }

    public final void addHeaderTip(LayoutInflater inflater, String str) {
        // The tip is added with isSelectable false, so it cannot be chosen. It still takes a list
        // position, which selectItem skips over.
        View view = inflater.inflate(R.layout.pref_list_tip, this.listView, false);
        ((TextView) view.findViewById(R.id.text)).setText(str);
        this.listView.addHeaderView(view, null, false);
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public final void addFooterButton(LayoutInflater inflater, String text) {
        View view = inflater.inflate(R.layout.list_button_item, this.listView, false);
        view.findViewById(R.id.item).setOnClickListener(new FooterClickListener(this));
        // An empty or null text falls back to the default add-category title.
        String str = StringUtil.isEmpty(text) ? context.getString(R.string.select_category_list_add_title) : text;
        ((TextView) view.findViewById(R.id.key)).setText(str);
        this.listView.addFooterView(view, null, false);
    }

    /**
     * Checks the first row between the headers and footers whose group id matches. For example,
     * with one header, five records and one footer, count is 7 and positions 1 to 5 are scanned.
     */
    public final void selectItem(String groupId) {
        this.listView.clearChoices();
        int count = this.listView.getCount();
        int headerCount = this.listView.getHeaderViewsCount();
        int footerCount = this.listView.getFooterViewsCount();
        for (int position = headerCount; position < count - footerCount; position++) {
            ContactGroupRecord groupRecord = (ContactGroupRecord) this.listView.getItemAtPosition(position);
            if (groupRecord != null && StringUtil.equalsNonNull(groupId, groupRecord.getCgId())) {
                this.listView.setItemChecked(position, true);
                return;
            }
        }
        // Nothing matched: fall back to the first real item.
        if (count - headerCount - footerCount > 0)
            this.listView.setItemChecked(headerCount, true);
    }

    public final boolean canManageGroup() {
        // Delegates to UserManager with this controller's group id.
        return UserManager.isCompanyUser(this.context, this.groupId);
    }

    public final void reloadItems() {
        ArrayList<ContactGroupRecord> groupRecords;
        // A non-empty category narrows the query by type; both queries pass "cTime" as the last
        // argument.
        if (!StringUtil.isEmpty(this.category))
            groupRecords = ContactGroupRecord.listByTypeAndApp(this.context, this.category, this.ownerId, this.groupId, "cTime");
        else
            groupRecords = ContactGroupRecord.listByApp(this.context, this.ownerId, this.groupId, "cTime");
        // The record with id "0" is the default group; move it to the front or the end.
        boolean hasDefault = false;
        if ((groupRecords != null) && (!groupRecords.isEmpty())) {
            Iterator<ContactGroupRecord> recordIterator = groupRecords.iterator();
            while (recordIterator.hasNext()) {
                ContactGroupRecord contactGroupRecord = recordIterator.next();
                if (!"0".equals(contactGroupRecord.getCgId()))
                    continue;
                // The loop breaks right after changing the list, so the iterator is never advanced
                // over the modified list.
                groupRecords.remove(contactGroupRecord);
                hasDefault = true;
                if (!this.appendAtEnd) {
                    groupRecords.add(0, contactGroupRecord);
                    break;
                }
                // Adding at size() appends, so the default group ends up last.
                int j = groupRecords.size();
                groupRecords.add(j, contactGroupRecord);
                break;
            }
        }
        // The placeholder stands in for a missing default group only when no category is set. It
        // gets id "0" and the constructor's text, and a null query result is replaced by an empty
        // list so it can be added.
        if ((!hasDefault) && (this.showPlaceholder) && (StringUtil.isEmpty(this.category))) {
            if (groupRecords == null)
                groupRecords = new ArrayList<ContactGroupRecord>();
            ContactGroupRecord local = new ContactGroupRecord();
            local.setCgId("0");
            local.setName(placeholderText);
            if (!this.appendAtEnd)
                groupRecords.add(0, local);
            else {
                int i = groupRecords.size();
                groupRecords.add(i, local);
            }
        }
        // The first load creates and attaches the adapter; later loads replace its items and
        // notify the list so it redraws.
        if (this.adapter == null) {
            this.adapter = new ContactListAdapter(this.context);
            this.adapter.setItems(groupRecords);
            this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.resetItems(groupRecords);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu,
                                          View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds for context menus raised by AdapterView rows; the position counts
        // headers, so getItemAtPosition is used to fetch the record.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterMenuInfo.position;
        ListView localListView = this.listView;
        ContactGroupRecord contactGroupRecord = (ContactGroupRecord) localListView
                .getItemAtPosition(position);
        // Header and footer rows were added with null data, so they return null here. They, and
        // the default group, get no menu entries.
        if ((contactGroupRecord != null)
                && (!"0".equals(contactGroupRecord.getCgId()))) {
            this.selectedItem = contactGroupRecord;
            int title = R.string.options_dialog_title;
            contextMenu.setHeaderTitle(title);
            int edit = R.string.edit;
            contextMenu.add(edit)
                    .setOnMenuItemClickListener(this);
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Returns true only when a record was saved and a listener is set; the listener's own
        // boolean result is not used.
        boolean result = false;
        if (this.selectedItem != null) {
            ItemActionListener listener = this.listener;
            if (listener != null) {
                listener.onEditItem(this.selectedItem);
                result = true;
            }
        }
        return result;
    }

}
