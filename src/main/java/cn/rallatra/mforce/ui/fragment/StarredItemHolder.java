package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

/**
 * 星标 Item 持有者
 */
public final class StarredItemHolder extends MessageHolder
{
    /**
     * 星标控件
     */
    public ImageView starIcon;
}
