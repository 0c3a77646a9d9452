/*
 * Edits rows of an address plus a start and an end date, read from and written to the
 * AddressSchedule list of the form's MqttMessage. Each row is held twice and matched by position:
 * as a SyncState in entries (address as sync key, start as last sync time, end as last read time)
 * and as a row view in container, whose last child is the add button. loadView builds one blank
 * row and onPrepare rebuilds the rows from the message. onClick adds or removes rows or opens the
 * date picker, and acceptsChild stores the picked date. submitData copies the typed addresses
 * back, validates them and writes the list.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AddressDateListWidget extends Widget implements View.OnClickListener {

    /**
     * Holds the row views in entry order, followed by the add button; submitData and onClick read
     * child i as the row for entries.get(i).
     */
    private LinearLayout container;
    /**
     * Start-date value view of the row whose start picker was opened last; acceptsChild writes the
     * picked date into it when pickerField is 0.
     */
    private TextView startTimeView;
    /**
     * End-date value view of the row whose end picker was opened last, written by acceptsChild
     * when pickerField is 1.
     */
    private TextView endTimeView;
    /**
     * One SyncState per row, in row order: the sync key carries the address, the last sync time
     * the start date and the last read time the end date.
     */
    List<SyncState> entries;
    private String addressTitle;
    private String startTimeTitle;
    private String endTimeTitle;
    private String addTitle;
    /**
     * Set whenever onClick removes or adds a row; handleBack reports it.
     */
    private boolean removed;
    /**
     * Set once acceptsChild receives a non-null date.
     */
    private boolean dateSet;
    /**
     * Package-private and read by handleBack; this class never assigns it.
     */
    boolean pendingChange;
    /**
     * Picker captured by onChildBound, and null until then; onClick presets its date from the
     * clicked row's entry.
     */
    private DateTimePickerFragment datePicker;
    /**
     * Row index of the date being picked, read from the row's position in container in onClick
     * and used by acceptsChild.
     */
    private int editIndex;
    // 0 = start time, 1 = end time
    private int pickerField = -1;
    /**
     * Set true just before each EditTextWatcher is attached to an address field.
     */
    boolean suppressWatch = false;

    /**
     * Inflates one row and inserts it at index. The index is stored as the row's tag.
     */
    private void addRow(int index) {
        final WidgetEnvironment host = getHost();
        LayoutInflater inflater = host.getInflater();
        // attachToRoot is false, so the row takes the container's layout params but is placed by
        // the explicit addView at the end of the method.
        View child = inflater.inflate(R.layout.addressdate_list_item1, container, false);

        LinearLayout childView1 = (LinearLayout) child.findViewById(R.id.widget_child_container_1);
        TextView textView1 = (TextView) child.findViewById(R.id.widget_form_item_key_1);
        EditText valueView1 = (EditText) child.findViewById(R.id.widget_form_item_value_1);
        // Every row reuses the same view ids, so framework state saving would restore one saved
        // text into all address fields; with saving off, each field shows only what onPrepare or
        // the user puts in it.
        valueView1.setSaveEnabled(false);
        ImageView arrowView1 = (ImageView) child.findViewById(R.id.widget_form_item_arrow_1);
        // widget_textfield_hint is formatted with the address title, or with an empty string when
        // that title is null.
        valueView1.setHint(host.getContext().getString(R.string.widget_textfield_hint,
                addressTitle != null ? addressTitle : ""));
        // The field carries its own row view as its tag, so code that holds only the field can
        // reach the row.
        valueView1.setTag(child);
        suppressWatch = true;
        valueView1.addTextChangedListener(new EditTextWatcher(this, valueView1));

        View childView2 = child.findViewById(R.id.widget_child_container_2);
        TextView textView2 = (TextView) child.findViewById(R.id.widget_form_item_key_2);
        View childView3 = child.findViewById(R.id.widget_child_container_3);
        TextView textView3 = (TextView) child.findViewById(R.id.widget_form_item_key_3);

        textView1.setText(addressTitle);
        textView2.setText(startTimeTitle);
        textView3.setText(endTimeTitle);
        valueView1.setBackgroundDrawable(null);

        // All four click targets share this widget as their listener; onClick tells them apart by
        // view id and finds the row through the clicked view's parents.
        childView1.setOnClickListener(this);
        arrowView1.setOnClickListener(this);
        childView2.setOnClickListener(this);
        childView3.setOnClickListener(this);

        // The arrow is the remove button, so the row built at index 0 cannot be removed through
        // onClick and the list keeps at least one row.
        if (index == 0) {
            arrowView1.setVisibility(View.GONE);
        } else {
            arrowView1.setVisibility(View.VISIBLE);
        }

        // onClick finds a row's position with indexOfChild, not with this tag.
        child.setTag(Integer.valueOf(index));
        // Inserting at index keeps the add button last. With two rows and the button (children 0,
        // 1 and 2), adding an entry gives size 3, so addRow(2) puts the new row at 2 and pushes
        // the button to 3.
        container.addView(child, index);
    }

    /**
     * Appends the add row at the end of container. Callers add it after the rows so that it stays
     * the last child, which onPrepare relies on when it removes the last child.
     */
    private void addAddButton() {
        final WidgetEnvironment host = getHost();
        LayoutInflater inflater = host.getInflater();

        View v = inflater.inflate(R.layout.addressdate_list_item2, container, false);
        LinearLayout item = (LinearLayout) v.findViewById(R.id.widget_item);
        TextView addView = (TextView) v.findViewById(R.id.widget_form_item_key);
        addView.setText(addTitle);
        // Clicks on the inner item reach onClick's widget_item case.
        item.setOnClickListener(this);

        container.addView(v);
    }

    /**
     * Appends a blank SyncState and returns entries itself, so the caller's size() - 1 is the
     * index of the new entry and of the row to build for it.
     */
    private List<SyncState> addEntry() {
        SyncState entry = new SyncState();
        entries.add(entry);

        return entries;
    }

    /**
     * Reports true once a row was added or removed, a date was picked, or pendingChange was set;
     * this class resets none of these flags.
     */
    @Override
    protected final boolean handleBack() {
        return removed || dateSet || pendingChange;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {

        // A non-null contentView was built earlier and is returned unchanged, so the properties
        // are read and the first row is built only once.
        if (contentView == null) {

            final WidgetNode property = getProperty();

            // Any of the four titles may be null; addRow substitutes an empty string only for the
            // address hint.
            addressTitle = WidgetHelper.getStringProperty(property, "addressTitle");
            startTimeTitle = WidgetHelper.getStringProperty(property, "startTimeTitle");
            endTimeTitle = WidgetHelper.getStringProperty(property, "endTimeTitle");
            addTitle = WidgetHelper.getStringProperty(property, "addTitle");

            View child = inflater.inflate(R.layout.widget_view_list, container, false);
            contentView = child;
            this.container = (LinearLayout) child.findViewById(R.id.widget_container);

            entries = new ArrayList<SyncState>();

            // addEntry returns a list of size 1, so this is addRow(0): one blank row without a
            // remove arrow, followed by the add button.
            addRow(addEntry().size() - 1);
            addAddButton();
        }

        return contentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void onPrepare(WidgetState state) {


        // Entries are cleared and rows are rebuilt only when the message has at least one
        // address date.
        MqttMessage content = state.getMessageContent();
        // A null message also skips the whole rebuild.
        if (content != null) {

            List<AddressSchedule> addressSchedule = content.getAddressDates();
            if (addressSchedule != null && !addressSchedule.isEmpty()) {
                if (entries != null && !entries.isEmpty()) {
                    // Old entries are dropped, so typed addresses and picked dates that were not
                    // yet submitted are replaced by the message's values.
                    entries.clear();
                }
                AddressSchedule resource = null;

                Context context = getHost().getContext();
                for (Iterator<AddressSchedule> iterator = addressSchedule.iterator(); iterator.hasNext();) {
                    // Each schedule becomes one SyncState: the address as sync key, the parsed
                    // start as last sync time and the parsed end as last read time; a null time
                    // string leaves that date null.
                    SyncState entry = new SyncState();
                    resource = iterator.next();

                    String address = resource.getAddress();
                    String stringStartTime = resource.getStartTime();
                    Date startTime = null;
                    String stringEndTime = resource.getEndTime();
                    Date endTime = null;


                    entry.setSyncKey(address);
                    if (stringStartTime != null) {
                        // submitData writes these times back with formatFullTime.
                        startTime = TimeFormatUtil.parseGmtTime(stringStartTime);
                        entry.setLastSyncTime(startTime);
                    }

                    if (stringEndTime != null) {
                        endTime = TimeFormatUtil.parseGmtTime(stringEndTime);
                        entry.setLastReadTime(endTime);
                    }
                    entries.add(entry);
                }

                List<SyncState> list = entries;
                int count = list.size();

                LinearLayout  container = this.container;

                // The last child is the add button, so once it is removed, child i is either the
                // row for entry i or null past the end. Example: one row plus the button (2
                // children) and three schedules: index 1 is removed, row 0 is reused, and rows 1
                // and 2 are built by addRow.
                int index = container.getChildCount();
                container.removeViewAt(index - 1);
                SyncState entry = null;
                String address;
                Date startTime;
                Date endTime;

                for (int i = 0; i < count; i++) {

                    entry = list.get(i);
                    address = entry.getSyncKey();
                    startTime = entry.getLastSyncTime();
                    endTime = entry.getLastReadTime();

                    // Existing rows are reused and missing ones are created. Rows beyond count are
                    // removed after the loop.
                    View child = container.getChildAt(i);
                    EditText valueView1 = null;
                    TextView valueView2 = null;
                    TextView valueView3 = null;
                    if (child == null) {
                        // addRow(i) inserts at i, which is the end of the container at this point,
                        // so getChildAt(i) then returns the new row.
                        addRow(i);
                        child = container.getChildAt(i);
                        if (child == null) {
                            return;
                        }
                    }
                    valueView1 = (EditText) child.findViewById(R.id.widget_form_item_value_1);
                    valueView2 = (TextView) child.findViewById(R.id.widget_form_item_value_2);
                    valueView3 = (TextView) child.findViewById(R.id.widget_form_item_value_3);
                    // A null address becomes empty, so the old text of a reused row is cleared.
                    if (address == null) {
                        address = "";
                    }
                    valueView1.setText(address);
                    suppressWatch = true;
                    valueView1.addTextChangedListener(new EditTextWatcher(this, valueView1));

                    if (startTime != null) {
                        // Stored dates are shown as month and day inside widget_address_date;
                        // acceptsChild chooses its own format for picked dates.
                        valueView2.setText(context.getString(R.string.widget_address_date, TimeFormatUtil.formatMonthDay(startTime)));
                    }

                    if (endTime != null) {
                        valueView3.setText(context.getString(R.string.widget_address_date, TimeFormatUtil.formatMonthDay(endTime)));
                    }
                }
                // Trims leftover rows: with five rows and two entries, this removes three views
                // starting at index 2; with no extra rows the count is zero and nothing is
                // removed.
                container.removeViews(count, container.getChildCount() - count);
                // The button goes back in as the last child.
                addAddButton();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final boolean submitData(WidgetState state, boolean valid) {

        WidgetEnvironment host = getHost();
        List<SyncState> entries = this.entries;
        // The trimmed text of row i becomes the sync key of entry i, so a field holding " A1 "
        // stores "A1". Child i is read for each entry, so this depends on the rows matching the
        // entries one to one.
        if (entries != null && !entries.isEmpty()) {
            LinearLayout thisView = this.container;

            int i = 0;
            for (SyncState entry : entries) {
                EditText valueView1 = (EditText) thisView.getChildAt(i)
                        .findViewById(R.id.widget_form_item_value_1);
                String address = valueView1.getText().toString();
                address = address.trim();
                entry.setSyncKey(address);
                i++;
            }

        }

        // Validation runs only when valid is true; with false, every entry is written below
        // without checks.
        if (valid) {
            String address;
            Date startTime;
            Date endTime;

            // at least one complete row and no partly filled rows
            boolean filled = false;
            // Counts complete rows. A blank row followed by a full row gives no = 1 and passes. An
            // address with only a start date breaks out with filled false. Two blank rows finish
            // the loop with no = 0, so filled becomes false.
            int no = 0;
            if (entries != null && !entries.isEmpty()) {
                filled = true;
                for (SyncState entry : entries) {
                    address = entry.getSyncKey();
                    startTime = entry.getLastSyncTime();
                    endTime = entry.getLastReadTime();

                    // A row without an address passes only if both of its dates are also missing;
                    // a date without an address counts as a partly filled row.
                    if (StringUtil.isEmpty(address)) {
                        if (startTime == null
                                && endTime == null) {
                            continue;
                        } else {
                            filled = false;
                            break;
                        }
                    }

                    if (startTime == null
                            || endTime == null) {
                        filled = false;
                        break;
                    }
                    no++;
                }
                if (filled) {
                    filled = no > 0;
                }
            }

            // A failed check blocks submission only when the property enables not-null. Otherwise
            // the method goes on, and incomplete rows are left out below.
            if (!filled && WidgetHelper.isNotNullEnabled(getProperty())) {
                WidgetHelper.showMessage(host,
                        host.getContext().getString(R.string.widget_addressdate_empty,
                                addressTitle,
                                startTimeTitle,
                                endTimeTitle
                        ));

                return false;
            }
        }

        // Unlike onPrepare there is no null check, so the state must carry a message here.
        MqttMessage content = state.getMessageContent();
        Context context = host.getContext();
        List<AddressSchedule> contentAddresses = content.getAddressDates();
        // The message's own list is cleared and refilled, so it ends up holding only the rows
        // written below.
        if (contentAddresses != null) {
            contentAddresses.clear();
        } else {
            contentAddresses = new ArrayList<AddressSchedule>();
        }

        if (entries != null && !entries.isEmpty()) {
            AddressSchedule contentAddress;
            String address;
            Date startTime;
            Date endTime;

            for (SyncState entry : entries) {
                address = entry.getSyncKey();
                startTime = entry.getLastSyncTime();
                endTime = entry.getLastReadTime();

                // When validating, incomplete and blank rows are skipped. Without validation,
                // every entry is written, an empty address included, and missing dates are left
                // unset.
                if (valid) {
                    if (StringUtil.isEmpty(address)
                            || startTime == null
                            || endTime == null) {
                        continue;
                    }
                }

                contentAddress = new AddressSchedule();
                contentAddress.setAddress(address);
                if (startTime != null) {
                    // Dates are written in the formatFullTime form.
                    contentAddress.setStartTime(TimeFormatUtil.formatFullTime(startTime));
                }

                if (endTime != null) {
                    contentAddress.setEndTime(TimeFormatUtil.formatFullTime(endTime));
                }

                contentAddresses.add(contentAddress);
            }
        }
        // Attaches the list when it was newly created above; for a reused list it sets the same
        // list again.
        content.setAddressDates(contentAddresses);

        // Returns true whenever the validation branch did not return false.
        return true;
    }

    /**
     * Takes the finished picker's non-null date and stores it in the entry at editIndex, as start
     * or end according to pickerField. It also shows the date in the value view captured by
     * onClick. Returns true in every case.
     */
    @Override
    protected final boolean acceptsChild(Widget fragment) {

        WidgetEnvironment host = getHost();
        Context context = host.getContext();
        // The cast assumes the child is a DateTimePickerFragment; any other widget throws
        // ClassCastException.
        DateTimePickerFragment c = (DateTimePickerFragment) fragment;
        Date date = c.getSelectedDate();

        if (date != null) {
            this.dateSet = true;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            Calendar calNow = Calendar.getInstance();
            calNow.setTime(new Date());
            String text = null;
            // Dates in a later year than the current one use formatDate; dates in the current or
            // an earlier year use formatMonthDayMillis.
            if (cal.get(Calendar.YEAR) > calNow.get(Calendar.YEAR)) {
                text = TimeFormatUtil.formatDate(date);
            } else {
                text = TimeFormatUtil.formatMonthDayMillis(date.getTime());
            }

            if (!StringUtil.isEmpty(text)) {
                // pickerField was set by the click that opened the picker. Its initial -1, or any
                // value other than 0 and 1, falls to default, and only dateSet changes.
                switch (pickerField) {
                    case 0:
                        entries.get(editIndex).setLastSyncTime(date);

                        startTimeView.setText(context.getString(R.string.widget_address_date, text));
                        break;
                    case 1:
                        entries.get(editIndex).setLastReadTime(date);

                        endTimeView.setText(context.getString(R.string.widget_address_date, text));
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    @Override
    protected final void onChildBound(Widget child) {
        // Keeps the picker when it is bound as a child, so onClick can preset its date.
        if (child instanceof DateTimePickerFragment) {
            this.datePicker = (DateTimePickerFragment) child;
        }
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    @Override
    public void onClick(View v) {

        // All rows share the same view ids, so the id chooses the action and the row is found
        // through the clicked view's parents.
        switch (v.getId()) {
            case R.id.widget_child_container_2: {
                pickerField = 0;
                UiUtil.hideSoftInput(getHost().getContext(), getWidgetRootView()
                        .getWindowToken());

                // The clicked date container sits directly in the row view, so the parent's
                // position in container is the row index.
                View childView = (View) v.getParent();
                startTimeView = (TextView) childView.findViewById(R.id.widget_form_item_value_2);
                editIndex = container.indexOfChild(childView);
                // The picker action is posted first. Presetting its date is then skipped when no
                // picker has been bound yet or the row has no entry.
                postActionWithFeedback(this, ":footer:datePickerWithWeek", startTimeTitle,
                        (View) startTimeView.getParent());

                if (datePicker == null || entries == null) {
                    return;
                }
                // Example: two entries and editIndex 2 give 1 < 2, so the date is not preset.
                if (entries.size() - 1 < editIndex) {
                    return;
                }

                Date date = entries.get(editIndex).getLastSyncTime();
                if (date != null) {
                    datePicker.setDate(date);
                } else {
                    // A row without a start date opens the picker at the current time.
                    datePicker.setDate(new Date());
                }

                break;
            }

            case R.id.widget_child_container_3: {
                pickerField = 1;
                UiUtil.hideSoftInput(getHost().getContext(), getWidgetRootView()
                        .getWindowToken());
                View childView = (View) v.getParent();
                endTimeView = (TextView) childView.findViewById(R.id.widget_form_item_value_3);
                editIndex = container.indexOfChild(childView);
                // Follows the same order as the start case, using the end title and the row's last
                // read time.
                postActionWithFeedback(this, ":footer:datePickerWithWeek", endTimeTitle, (View) endTimeView.getParent());
                if (datePicker == null) {
                    return;
                }
                if (entries == null) {
                    return;
                }
                if (entries.size() - 1 < editIndex) {
                    return;
                }
                Date date = entries.get(editIndex).getLastReadTime();

                if (date != null) {
                    datePicker.setDate(date);
                } else {
                    datePicker.setDate(new Date());
                }
                break;
            }

            case R.id.widget_form_item_arrow_1: {
                // The code takes the arrow's grandparent as the row view.
                View child = (View) v.getParent().getParent();
                LinearLayout  container = this.container;
                int index = container.indexOfChild(child);

                // indexOfChild returns -1 when the view is not a child; entries then stay as they
                // are, and removeView finds nothing to remove.
                if (index >= 0) {
                    removed = true;
                    List<SyncState> list = entries;
                    // Removing the entry at the row's index keeps entries and rows aligned.
                    list.remove(index);

                }

                container.removeView(child);
                break;
            }

            case R.id.widget_item: {
                List<SyncState> list = this.entries;
                // Rows are added only while entries exists and is non-empty; removed is set so
                // that handleBack reports the change.
                if (list != null && list.size() > 0) {
                    removed = true;
                    list = addEntry();
                    // The new row goes in at the new entry's index, just before the add button.
                    addRow(list.size() - 1);
                }
                break;
            }

            default:
                break;
        }

    }
}
