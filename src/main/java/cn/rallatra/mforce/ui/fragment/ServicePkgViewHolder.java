/*
 * Holds the views of one service package row; ServicePkgAdapter.createView fills it and bindView
 * reads it.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class ServicePkgViewHolder implements ViewHolder {

    ImageView icon;
    
    TextView title;
    
    TextView desc;
    
    View availableLaterView;
    
}
