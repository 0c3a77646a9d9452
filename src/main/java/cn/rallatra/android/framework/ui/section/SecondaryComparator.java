/*
 * Abstract string comparator with an extra, argument-free comparison hook.
 */
package cn.rallatra.android.framework.ui.section;

import java.util.Comparator;

public abstract class SecondaryComparator implements Comparator<String> {

    /**
     * 二次比较器
     */
    public abstract int compareSecondary();

}
