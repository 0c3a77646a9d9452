/*
 * Gives the sections and both text providers a sectioned list needs.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.List;

public interface ListModel {

    List<? extends Section> getSections();

    SectionTitleProvider getSectionProvider();

    ItemTextProvider getItemProvider();
}
