/*
 * Supplies a list of dates, each shown as a month label from TimeFormatUtil.formatMonthLabel.
 * Dates are passed in through setDates, and rows reuse a ViewHolder kept in each view's tag.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.Date;
import java.util.List;

final class MonthAdapter extends BaseListAdapter {

    private LayoutInflater inflater;

    private Context context;

    public MonthAdapter(Context ctx) {
	this.context = ctx;
	this.inflater = LayoutInflater.from(ctx);
    }

    private List<Date> dates;

    /**
     * Keeps the given list reference rather than a copy.
     */
    public final void setDates(List<Date> dates) {
	this.dates = dates;
    }

    @Override
    public final int getCount() {
	// With no list set, the adapter reports zero rows.
	return this.dates != null ? this.dates.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
	return getDate(position);
    }

    @Override
    public final long getItemId(int position) {
	return position;
    }

    private Date getDate(int position) {
	return this.dates.get(position);
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder = null;
	View view;
	// New rows inflate the layout and cache the name TextView in the tag; recycled rows read it
	// back, so every tag here must hold a ViewHolder.
	if (convertView == null) {
	    view = inflater.inflate(R.layout.list_single_title_item, parent, false);
	    holder = new ViewHolder();
	    holder.nameView = (TextView) view.findViewById(R.id.name);
	    view.setTag(holder);
	} else {
	    view = convertView;
	    holder = (ViewHolder)view.getTag();
	}
	holder.nameView.setText(TimeFormatUtil.formatMonthLabel(getDate(position), true));
	return view;
    }

}
