/*
 * Holds the row container and the key and value text views of one key/value form row.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

/**
 * The ViewHolder for key/value form items.
 * 
 */
public final class FormItemViewHolder implements ViewHolder {
    
    public View containerView;

    public TextView keyText;
    
    public TextView valueText;
}
