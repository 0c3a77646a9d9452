/*
 * Marker type; the adapter renders its items as centred title rows.
 */
package cn.rallatra.mforce.widget.common.table;

public interface TitleItem extends TableItem {
}
