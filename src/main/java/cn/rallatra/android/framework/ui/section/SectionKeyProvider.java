package cn.rallatra.android.framework.ui.section;

/**
 * Section关键字提供器
 */
public interface SectionKeyProvider<T> {

    /**
     * 获取关键字
     */
    public String getKey(T item);

}
