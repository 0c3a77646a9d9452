package cn.rallatra.mforce.logic.loader;

import java.util.ArrayList;

/**
 * Contact ids ranked for one search on the loader thread: priority (parents of the user's
 * organisations), secondary (the user's own organisation) and tertiary (the organisations). The
 * sort keyer reads them while the section index is built; release drops them afterwards.
 */
public final class ContactSearchResults {

    private ArrayList<String> priorityNames;

    private ArrayList<String> secondaryNames;

    private ArrayList<String> tertiaryNames;

    /**
     * Returns the stored list itself, not a copy; null until set and again after release.
     */
    public final ArrayList<String> getPriorityNames() {
        return priorityNames;
    }

    public final void setPriorityNames(ArrayList<String> priorityNames) {
        this.priorityNames = priorityNames;
    }

    public final ArrayList<String> getSecondaryNames() {
        return secondaryNames;
    }

    public final void setSecondaryNames(ArrayList<String> secondaryNames) {
        this.secondaryNames = secondaryNames;
    }

    public final ArrayList<String> getTertiaryNames() {
        return tertiaryNames;
    }

    public final void setTertiaryNames(ArrayList<String> tertiaryNames) {
        this.tertiaryNames = tertiaryNames;
    }

    /**
     * Clears and drops the three lists.
     */
    public final void release() {
        // Each list is cleared before it is dropped, so a caller still holding one from a getter
        // sees it empty afterwards. Null lists are skipped, so calling release twice does no harm.
        if (priorityNames != null) {
            priorityNames.clear();
            priorityNames = null;
        }
        if (secondaryNames != null) {
            secondaryNames.clear();
            secondaryNames = null;
        }
        if (tertiaryNames != null) {
            tertiaryNames.clear();
            tertiaryNames = null;
        }
    }
}
