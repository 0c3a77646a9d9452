package cn.rallatra.android.framework.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项视图委托
 */
public interface ItemViewDelegate<T, H extends ViewHolder> extends ViewHolderFactory<H> {

    /**
     * 创建视图
     */
    public View createView(H holder, ViewGroup viewGroup, int position);

    /**
     * 绑定视图
     */
    public void bindView(H holder, T item, int position);

}
