package cn.rallatra.android.framework.ui.section;

/**
 * Section头部提供器
 */
public interface SectionHeaderProvider<T> {

    /**
     * 获取头部标题
     */
    public String getHeader(T item, String key, String label);

}
