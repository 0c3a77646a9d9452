/*
 * Row holder for list rows of any type other than 2, 6, 7 and 11; the adapters fill in its check
 * box.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import cn.rallatra.mforce.ui.fragment.PersonViewHolder;

public final class CheckableItemHolder extends PersonViewHolder {
    protected CheckableItemHolder() {
    }
}
