/*
 * Supplies the image URL to load for a given item.
 */
package cn.rallatra.mforce.ui.view;

public interface ImageUrlProvider<T> {
    String getImageUrl(T item);
}
