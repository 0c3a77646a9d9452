/*
 * Adds a container view, an icon view and a title view to MessageHolder.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

final class ItemViewHolder extends MessageHolder {
	View container;
	ImageView urlIconView;
	TextView urlTitleView;
}
