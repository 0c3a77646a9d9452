/*
 * Row holder for contact rows of types 2, 6, 7 and 11, whose check box the adapters wire up.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import cn.rallatra.mforce.ui.fragment.CountViewHolder;

public final class PersonHolder extends CountViewHolder {
    protected PersonHolder() {
    }
}
