package cn.rallatra.mforce.ui.view;

/**
 * Supplies the name (label) and the content text shown for an item.
 */
public interface ItemTextProvider<T> {
    String getName(T item);
    String getContent(T item);
}
