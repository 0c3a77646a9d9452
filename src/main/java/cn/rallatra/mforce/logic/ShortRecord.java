/*
 * Plain mutable holder for an item's code, name, remark and unit.
 */
package cn.rallatra.mforce.logic;

public final class ShortRecord {
    public String code;
    public String name;
    public String remark;
    public String unit;
}
