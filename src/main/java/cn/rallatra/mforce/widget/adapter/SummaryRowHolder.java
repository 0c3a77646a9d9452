/*
 * Holds the three text views of a recycled summary row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class SummaryRowHolder {
  TextView title;
  TextView content;
  TextView activity;
}
