/*
 * Holds the settings of one table column that builders and adapters read: name, data key, type,
 * width weight, editability, allowed values, default, hint, format and options. Choosing
 * TYPE_INTEGER or setting allowed values appends an input filter. Filters therefore build up in
 * call order, and no method here removes them.
 */
package cn.rallatra.mforce.widget.common.table;

import android.text.InputFilter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.StatusValue;

import java.util.ArrayList;

/**
 * 表格列描述信息
 * 
 * 
 */
public final class ColumnSpec {

    /**
     * 普通文本（默认类型）
     */
    public static final int TYPE_TEXT = 0;

    /**
     * 数值类型，参与列汇总
     */
    public static final int TYPE_INTEGER = 1;

    /**
     * 进行行统计的类型
     */
    public static final int TYPE_ROW_TOTALS = 2;

    private String name; // 列名称

    private String key; // 列数据的键

    private int type = TYPE_TEXT; // 列类型

    /**
     * Filled only through appendFilter, which replaces the array instead of editing it in place.
     */
    private InputFilter[] filters; // 输入过滤器

    /**
     * -1 means no weight was given; markWide is the only method that changes it, setting 2.
     */
    private int weight = -1;

    private boolean editable;

    private String[] allowedValues;

    private String defaultValue;

    private String hint;

    private String format;

    private ArrayList<StatusValue> options;

    /**
     * Returns a new array one longer, with newFilter last; a null or empty input yields a
     * one-element array. Example: two existing filters give a result of length three, with
     * newFilter at index 2.
     */
    private static InputFilter[] appendFilter(InputFilter[] filters, InputFilter newFilter) {
        int length = filters != null ? filters.length : 0;
        InputFilter[] result = new InputFilter[length + 1];
        if (filters != null && filters.length > 0) {
            System.arraycopy(filters, 0, result, 0, filters.length);
        }
        result[result.length - 1] = newFilter;
        return result;
    }

    public final ArrayList<StatusValue> getOptions() {
        return options;
    }

    public final void setType(int type) {
        this.type = type;
        // Each call with TYPE_INTEGER appends another filter, so calling it twice leaves two
        // length filters.
        if (type == TYPE_INTEGER) {
            // 数字默认最多输入8个字符
            filters = appendFilter(filters, new InputFilter.LengthFilter(8));
        }
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setOptions(ArrayList<StatusValue> options) {
        this.options = options;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final String getHint() {
        return hint;
    }

    /** Same as setName: the text the header shows. */
    public final void setDisplayName(String displayName) {
        this.name = displayName;
    }

    /** Key of the column's value in a row's data. */
    public final void setKey(String key) {
        this.key = key;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * 获取列占用空间权重
     * 
     * @return 空间权重，-1表示没有指定权重
     * @see #markWide()
     */
    public final int getWeight() {
        return weight;
    }

    /**
     * 设置列视图显示格式。
     */
    public final void setFormat(String format) {
        this.format = format;
    }

    /**
     * 标记该列比较宽，即采用更多的权重，以给该列更多的空间。
     * 
     * @see #getWeight()
     */
    public final void markWide() {
        weight = 2;
    }

    /**
     * 设置合法的输入值列表
     * 
     * @param allowed 合法列表，多个值之间以逗号分隔
     */
    public final void setAllowedValues(String allowed) {
        // Splits on commas without trimming, so "a, b" gives "a" and " b". An empty string leaves
        // both allowedValues and filters as they were.
        if (!StringUtil.isEmpty(allowed)) {
            allowedValues = allowed.split(",");
            filters =
                    appendFilter(filters, new AllowedValuesFilter(allowedValues));
        }
    }

    public final boolean isEditable() {
        return editable;
    }

    public final int getType() {
        return type;
    }

    public final String getDefaultValue() {
        return defaultValue;
    }

    public final String[] getAllowedValues() {
        return allowedValues;
    }

    /**
     * Stays null unless setType(TYPE_INTEGER) or setAllowedValues added a filter.
     */
    public final InputFilter[] getFilters() {
        return filters;
    }

}
