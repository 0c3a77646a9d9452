package cn.rallatra.mforce.ui.view;

/**
 * Supplies the label text and value text shown for an item.
 */
public interface ItemTextProvider<T> {
    String formatLabel(T item);
    String formatValue(T item);
}
