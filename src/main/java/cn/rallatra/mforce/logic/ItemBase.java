/*
 * Read-only contract for an item's code, unit and spec strings.
 */
package cn.rallatra.mforce.logic;

public abstract interface ItemBase {
    public abstract String getCode();

    public abstract String getUnit();

    public abstract String getSpec();
}
