package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.grades.RowData;
import cn.rallatra.mforce.logic.transport.data.StatusValue;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the attendance list of AttendanceListWidget: one row per student with the student's
 * name and the label of the attendance status currently chosen (the status option whose key
 * equals the row's status; the raw status when no option matches).
 */
final class AttendanceRowAdapter extends BaseAdapter {

    final AttendanceListWidget owner;

    private final LayoutInflater inflater;

    /**
     * May be null; every row then shows its raw status.
     */
    private final List<StatusValue> statusOptions;

    private List<RowData> items;

    AttendanceRowAdapter(AttendanceListWidget owner, Context context,
            List<StatusValue> statusOptions) {
        this.owner = owner;
        this.inflater = LayoutInflater.from(context);
        this.statusOptions = statusOptions;
    }

    /**
     * Does not refresh the list; callers call notifyDataSetChanged afterwards.
     */
    void setItems(List<RowData> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Zero rows until setItems gives a list.
        return items != null ? items.size() : 0;
    }

    @Override
    public RowData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with a student when the list changes.
        return position;
    }

    private String statusLabel(String status) {
        if (statusOptions != null) {
            for (StatusValue option : statusOptions) {
                // If keys repeat, the first option with an equal key gives the label.
                if (StringUtil.equalsNonNull(status, option.getKey())) {
                    return option.getValue();
                }
            }
        }
        // A null status with no matching option shows as empty text.
        return status != null ? status : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused. Both texts are rewritten on every call, so no old values remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_form_item_single, parent, false);
        }
        RowData row = getItem(position);
        TextView key = (TextView) convertView.findViewById(R.id.widget_form_item_key);
        TextView value = (TextView) convertView.findViewById(R.id.widget_form_item_value);
        // A student without a name shows an empty key.
        key.setText(row.productName != null ? row.productName : "");
        value.setText(statusLabel(row.status));
        return convertView;
    }
}
