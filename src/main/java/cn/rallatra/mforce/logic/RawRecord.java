/*
 * Mutable holder for one cursor row's code, name, unit, category and quantity.
 */
package cn.rallatra.mforce.logic;

public final class RawRecord {
    public String code;
    public String name;
    public String unit;
    public String category;
    public String quantity;
}
