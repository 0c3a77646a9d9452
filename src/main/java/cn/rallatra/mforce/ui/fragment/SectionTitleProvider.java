/*
 * Gets the title text for a section header item.
 */
package cn.rallatra.mforce.ui.fragment;

public interface SectionTitleProvider<T> {

    String getSectionTitle(T item);

}
