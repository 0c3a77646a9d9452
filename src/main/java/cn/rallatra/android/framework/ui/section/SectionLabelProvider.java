package cn.rallatra.android.framework.ui.section;

/**
 * Section展示文字提供器
 */
public interface SectionLabelProvider<T> {

    /**
     * 获取展示文字
     */
    public String getLabel(T item, String key);

}
