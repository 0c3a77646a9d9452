/*
 * Shows each BillRecord as one list row. createView inflates the row and caches its group, key and
 * value views in a SimpleViewHolder, and bindView fills that holder with the record's reformatted
 * creation time and a line of description plus amount.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.BillRecord;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

final class BalanceListAdapter extends ListBaseAdapter {

  public BalanceListAdapter(Context context) {
    super(context);
  }

  @Override
  public final ViewHolder newHolder() {
    return new SimpleViewHolder();
  }

  @Override
  public final View createView(ViewHolder holder, ViewGroup parent, int position) {
    SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
    // Inflated with attachToRoot false so the list, not this method, adds the row to parent.
    View view = getInflater().inflate(R.layout.balance_list_item, parent, false);
    viewHolder.view = view.findViewById(R.id.group);
    viewHolder.title = (TextView) view.findViewById(R.id.key);
    viewHolder.desc = (TextView) view.findViewById(R.id.value);
    return view;
  }

  @Override
  public final void bindView(ViewHolder holder, Object item, int position) {
    SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
    BillRecord record = (BillRecord) item;
    int count = getCount();
    UiUtils.setSingleItemBackground(viewHolder.view);

    String createTime = record.getCreateTime();
    // Only a non-empty time string is parsed and reformatted; a null stays null and is shown as an
    // empty title below.
    if (!StringUtil.isEmpty(createTime)) {
      createTime = TimeFormatUtil.formatDate(TimeFormatUtil.parseDate(createTime));
    }
    viewHolder.title.setText(createTime != null ? createTime : "");
    // The amount is turned into a string with String.valueOf before it goes into the format
    // resource.
    viewHolder.desc.setText(context.getString(R.string.billing_details_description, record.getDescription(),String.valueOf(record.getAmount())));
  }
}
