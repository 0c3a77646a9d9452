package cn.rallatra.android.framework.ui.adapter;

/**
 * 视图保持者创建工厂
 */
public interface ViewHolderFactory<H extends ViewHolder> {

    /**
     * 创建一个视图保持者
     */
    public ViewHolder newHolder();

}
