/*
 * Holds the key, value and container views of one inflated form row, so an adapter can fill them
 * without looking them up again.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class FormItemHolder2 implements ViewHolder {
    public View container;
    public TextView keyView;
    public TextView valueView;
}
