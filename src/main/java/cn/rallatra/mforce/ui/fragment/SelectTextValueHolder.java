/*
 * Select list row holder that adds a TextView for the value shown beside the label.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public final class SelectTextValueHolder extends SelectListViewHolder {
    protected TextView valueText;
}
