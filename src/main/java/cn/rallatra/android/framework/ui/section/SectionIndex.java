/*
 * SectionIndexer backed by two parallel lists: section objects and the list position where each
 * section starts. getPositionForSection returns the stored start, or -1 if the index is out of
 * range or nothing has been added yet. getSectionForPosition always returns -1, and getSections
 * returns null when no section has been added.
 */
package cn.rallatra.android.framework.ui.section;

import android.widget.SectionIndexer;

import java.util.ArrayList;

/**
 * Section索引
 *
 */
public final class SectionIndex implements SectionIndexer {

    private ArrayList<Object> sectionItems;
    private ArrayList<Integer> sectionPositions;
    private boolean initialized = false;

    /**
     * 清空索引
     */
    public final void clear() {
        if (sectionItems != null) {
            sectionItems.clear();
        }
        if (sectionPositions != null) {
            sectionPositions.clear();
        }
    }

    /**
     * 添加索引
     */
    public final void add(Object section, int sectionPostion) {
        if (sectionItems == null) {
            sectionItems = new ArrayList<Object>();
            sectionPositions = new ArrayList<Integer>();
        }
        sectionItems.add(section);
        // indexOf finds the first equal section, and the position is inserted at that slot; for a
        // section not seen before, that is the end of the list.
        sectionPositions.add(sectionItems.indexOf(section), sectionPostion);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        clear();
    }

    public final int getPositionForSection(int sectionIndex) {
        if (sectionPositions != null && sectionIndex >= 0 && sectionIndex < sectionPositions.size()) {
            return sectionPositions.get(sectionIndex);
        }
        return -1;
    }

    public final int getSectionForPosition(int position) {
        return -1;
    }

    public final Object[] getSections() {
        if (sectionItems == null || sectionItems.isEmpty()) {
            return null;
        }
        return sectionItems.toArray();
    }

}
