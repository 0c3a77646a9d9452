/*
 * Holds the four row views that createView looks up once, so bindView only sets text on them.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class WeekPlanItemHolder
  implements ViewHolder
{
  public View groupView;
  public CheckBox checkBox;
  public TextView keyView;
  public TextView valueView;
}
