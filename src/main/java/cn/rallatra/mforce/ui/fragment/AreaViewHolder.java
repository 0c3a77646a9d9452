/*
 * Holds the text view of an area row so a reused row needs no findViewById.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

final class AreaViewHolder implements ViewHolder {
    TextView textView;
}
