/*
 * Gets the icon, title and content strings for one list item.
 */
package cn.rallatra.mforce.ui.fragment;

public interface ItemTextProvider<T> {

    String getIcon(T item);

    String getTitle(T item);

    String getContent(T item);

}
