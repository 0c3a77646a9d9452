/*
 * Extends ItemBase with read-only accessors for an item's id, product and status codes, value,
 * key, title, type, category and remark.
 */
package cn.rallatra.mforce.logic;

public abstract interface ItemSource extends ItemBase {
    public abstract String getId();

    public abstract String getProductCode();

    public abstract String getStatusCode();

    public abstract String getValue();

    public abstract String getKey();

    public abstract String getTitle();

    public abstract String getType();

    public abstract String getCategory();

    public abstract String getRemark();
}
