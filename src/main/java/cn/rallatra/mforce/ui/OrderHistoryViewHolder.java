/*
 * Adds a third, centered text view to the row holder; OrderHistoryAdapter fills it with the date.
 */
package cn.rallatra.mforce.ui;

import android.widget.TextView;

import cn.rallatra.mforce.widget.common.itemgrouplist.ItemViewHolder;

final class OrderHistoryViewHolder extends ItemViewHolder {

	TextView centerText;
}
