package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

/**
 * 分组标题
 */
public final class SectionTitleHolder
{
    /**
     * 标题控件
     */
    public TextView title;
}
