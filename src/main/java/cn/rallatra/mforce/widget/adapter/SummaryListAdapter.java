/*
 * List adapter mixing two row kinds: SummaryItem objects drawn as summary rows with title, count
 * and sum, and any other object drawn as a section header from its string form. Each kind reuses
 * recycled views through a holder stored as the view tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.soldalix.mforce.R;

import java.util.List;

final class SummaryListAdapter extends BaseListAdapter2 {
  
  private List rows;
  private LayoutInflater inflater;
  private Context context;

  public SummaryListAdapter(Context c) {
    this.context = c;
    inflater = LayoutInflater.from(context);
  }
  
  /**
   * Keeps a reference to the given list itself, so changes the caller makes show up after
   * notifyDataSetChanged.
   */
  public final void setRows(List rows) {
    this.rows = rows;
  }

  @Override
  public final int getCount() {
    return rows != null ? rows.size() : 0;
  }

  @Override
  public final Object getItem(int position) {
    // With no rows set getCount is 0, so positions are requested only once rows exist.
    return rows.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  // Summary rows are type 1, section headers type 0
  @Override
  public final int getItemViewType(int position) {
    return getItem(position) instanceof SummaryItem ? 1 : 0;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent, int viewType) {
    // viewType follows getItemViewType: 0 inflates a section header, anything else a summary row.
    if (viewType == 0) {
      final SectionHolder h;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
        h = new SectionHolder();
        h.title = (TextView) convertView.findViewById(R.id.section_title);
        convertView.setTag(h);
      } else {
        h = (SectionHolder) convertView.getTag();
      }
      h.title.setText(String.valueOf(getItem(position)));
    } else {
      final SummaryRowHolder h;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.stage_summary_list_item, parent, false);
        h = new SummaryRowHolder();
        h.title = (TextView) convertView.findViewById(R.id.title);
        h.content = (TextView) convertView.findViewById(R.id.content);
        h.activity = (TextView) convertView.findViewById(R.id.activity);
        convertView.setTag(h);
      } else {
        h = (SummaryRowHolder) convertView.getTag();
      }
      final SummaryItem si = (SummaryItem) getItem(position);
      h.title.setText(si.getTitle());
      // Count and sum are not shown raw but as arguments to their format strings.
      h.content.setText(context.getString(R.string.widget_stage_summary_list_count_fmt, si.getCount()));
      h.activity.setText(context.getString(R.string.widget_stage_summary_list_sum_fmt, si.getSum()));
    }
    return convertView;
  }
}
