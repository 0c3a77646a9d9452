package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.ActivityViewHolder;

/**
 * Message row holder; MessageHolder.bindActivityViews fills its views.
 */
public class MessageHolder extends ActivityViewHolder {
}
