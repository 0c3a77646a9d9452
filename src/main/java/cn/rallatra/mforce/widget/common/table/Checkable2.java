/*
 * Declares one query reporting whether the implementing object is checked.
 */
package cn.rallatra.mforce.widget.common.table;

public interface Checkable2 {

    boolean isChecked();

}
