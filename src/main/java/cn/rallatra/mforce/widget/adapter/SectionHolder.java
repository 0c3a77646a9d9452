/*
 * Holds the title view of a recycled section header row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class SectionHolder {
  TextView title;
}
