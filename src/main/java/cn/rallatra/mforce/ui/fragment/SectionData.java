package cn.rallatra.mforce.ui.fragment;

import java.util.List;

/**
 * A plain holder for ListModel. Setters store references as given, and any field may still be
 * null.
 */
public final class SectionData<T extends Section, G extends SectionTitleProvider, I extends ItemTextProvider>
        implements ListModel {
    private List<T> sections;

    private G sectionProvider;

    private I itemProvider;

    /**
     * @param sections
     *            the sections to set
     */
    public final void setSections(List<T> sections) {
        // SectionedListAdapter flattens these sections only inside setDataSource.
        this.sections = sections;
    }

    /**
     * @return the sections
     */
    @Override
    public final List<T> getSections() {
        return sections;
    }

    /**
     * @param sectionProvider
     *            the sectionProvider to set
     */
    public final void setSectionProvider(G sectionProvider) {
        this.sectionProvider = sectionProvider;
    }

    /**
     * @return the sectionProvider
     */
    @Override
    public final G getSectionProvider() {
        return sectionProvider;
    }

    /**
     * @param itemProvider
     *            the itemProvider to set
     */
    public final void setItemProvider(I itemProvider) {
        this.itemProvider = itemProvider;
    }

    /**
     * @return the itemProvider
     */
    @Override
    public final I getItemProvider() {
        return itemProvider;
    }

}
