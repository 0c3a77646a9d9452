/*
 * Maps a list item to the text shown for it in a row.
 */
package cn.rallatra.mforce.ui.fragment;

public interface LabelProvider<T> {
    String getItemText(T object);
}
