/*
 * Holds the contact icon, name text and image views of one list row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

public final class ViewHolder2 {
	ContactIcon contactIcon;
	TextView nameView;
	ImageView iconView;
}
