/*
 * Draws the grouped order list and picks each child row's background from the order's deadline.
 * Rows with status value "1" or "4" parse the JSON in the item's extra field into a HotelOrder and
 * compare its maxLate time with the current clock. Every other row, and any row whose time cannot
 * be parsed, uses the superclass background. Child dividers are hidden after each bind.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.transport.data.HotelOrder;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class OrderExpandableAdapter extends
    ItemGroupAdapter {

  final AppMessageListAdapter adapter;

  public OrderExpandableAdapter(AppMessageListAdapter adapter,
      Context context, ArrayList<ChatGroup> groupInfos,
      ReplyItemAdapter contactBindHelper) {
    super(adapter, context, groupInfos, contactBindHelper);
    this.adapter = adapter;
  }

  @Override
  protected final int getChildBackgroundRes(int groupPosition,
      int childPosition, boolean isLast) {
    ChatMessage child = (ChatMessage) getChild(groupPosition, childPosition);
    if (child != null) {
      // Status "1" rows compare month and day only; the year and the time of day are not read.
      if ("1".equals(child.getMediaType())) {
        String json = child.getExtra();
        if (!StringUtil.isEmpty(json)) {
          HotelOrder order = HotelOrder.fromJson(json);
          String maxLate = order.getMaxLate();

          adapter.getHost().getContext();
          // A null date skips the comparison and leads to the superclass background.
          Date targetDate = TimeFormatUtil.parseGmtTime(maxLate);
          if (targetDate != null) {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            int month0 = now.get(Calendar.MONTH);
            int day0 = now.get(Calendar.DAY_OF_MONTH);

            Calendar lastCheckinTime = Calendar.getInstance();
            lastCheckinTime.setTime(targetDate);
            int month1 = lastCheckinTime.get(Calendar.MONTH);
            int day1 = lastCheckinTime.get(Calendar.DAY_OF_MONTH);
            // The order date (month and day only) is today or already past
            if (month0 > month1) {
              // isLast picks the variant with a divider for the last child and the variant without
              // one otherwise.
              return isLast ? R.drawable.bg_list_order_item_normal_divider
                  : R.drawable.bg_list_order_item_normal_none;
            }

            // day0 + 1 > day1 holds when day1 <= day0. On March 10, a target of March 10 or March
            // 9 takes this branch; March 11 does not.
            if ((month0 == month1) && (day0 + 1 > day1)) {
              return isLast ? R.drawable.bg_list_order_item_normal_divider
                  : R.drawable.bg_list_order_item_normal_none;
            }
          }
        }

      }
      else if ("4".equals(child
          .getMediaType())) {
        String json = child.getExtra();
        if (!StringUtil.isEmpty(json)) {
          HotelOrder order = HotelOrder.fromJson(json);
          String maxLate = order.getMaxLate();

          adapter.getHost().getContext();
          Date targetDate = TimeFormatUtil.parseGmtTime(maxLate);
          if (targetDate != null) {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            int month0 = now.get(Calendar.MONTH);
            int day0 = now.get(Calendar.DAY_OF_MONTH);
            int hour0 = now.get(Calendar.HOUR_OF_DAY);

            Calendar lastCheckinTime = Calendar.getInstance();
            lastCheckinTime.setTime(targetDate);
            int month1 = lastCheckinTime.get(Calendar.MONTH);
            int day1 = lastCheckinTime.get(Calendar.DAY_OF_MONTH);
            int hour1 = lastCheckinTime.get(Calendar.HOUR_OF_DAY);
            // The order time is past or at most one hour ahead
            if (month0 > month1) {
              return isLast ? R.drawable.bg_list_order_item_completed_divider
                  : R.drawable.bg_list_order_item_completed_divider_none;
            }

            // Within the same month, an earlier day, or the same day within the hour window, gives
            // the completed background.
            if (month0 == month1) {
              if (day0 > day1) {
                return isLast ? R.drawable.bg_list_order_item_completed_divider
                    : R.drawable.bg_list_order_item_completed_divider_none;
              }

              // hour0 + 1 >= hour1 already covers hour0 > hour1, so the test comes down to hour1
              // <= hour0 + 1. At 14:xx a target hour of 15 or earlier matches; 16 does not.
              if (day0 == day1 && (hour0 > hour1 || hour0 + 1 >= hour1)) {
                return isLast ? R.drawable.bg_list_order_item_completed_divider
                    : R.drawable.bg_list_order_item_completed_divider_none;
              }
            }
          }
        }

      }
    }

    // Reached for other status values, an empty extra, an unparsed time or a deadline still ahead.
    return super.getChildBackgroundRes(groupPosition, childPosition, isLast);
  }

  @Override
  protected final void bindChildView(View convertView,
      MessageHolder holder, Object groupItem, Object childItem,
      int groupPosition, int childPosition) {
    super.bindChildView(convertView, holder, groupItem, childItem,
        groupPosition, childPosition);
    // Runs after the superclass binding, so the hidden state replaces whatever visibility it set.
    holder.divider.setVisibility(View.GONE);
  }

}
