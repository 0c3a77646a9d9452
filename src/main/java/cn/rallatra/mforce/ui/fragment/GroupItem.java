/*
 * Holds one list section: a header object together with its raw item list, both set through
 * setters and read through the Section interface.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.List;

public final class GroupItem implements Section {
    private Object value;

    private List items;

    @Override
    public final Object getHeader() {
        return value;
    }

    public final void setItems(List items) {
        this.items = items;
    }

    /**
     * @param value
     *            the value to set
     */
    public final void setValue(Object value) {
        this.value = value;
    }

    @Override
    public final List getItems() {
        return items;
    }

}
