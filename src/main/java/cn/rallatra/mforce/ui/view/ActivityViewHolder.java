/*
 * Holds the views of a message row that also shows activity text and a widget container. The views
 * are looked up once, so list rows need not search for them again.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class ActivityViewHolder extends MessageViewHolder
{
  public TextView activityText;
  public View widgetContainer;

  public static void bindActivityViews(View view, ActivityViewHolder holder)
  {
    MessageViewHolder.bindViews(view, holder);
    holder.activityText = ((TextView)view.findViewById(R.id.activity));
    holder.widgetContainer = view.findViewById(R.id.widget_container);
  }
}
