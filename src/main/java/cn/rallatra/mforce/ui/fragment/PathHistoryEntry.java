package cn.rallatra.mforce.ui.fragment;

/**
 * A directory FileChooserFragment left for a subdirectory, with the list position and its top
 * offset, so going back shows the listing where it was.
 */
final class PathHistoryEntry {
    /**
     * The fields are final: an entry records one departure and is only read back when returning.
     */
    private final int position;
    private final int offset;
    private final String path;

    PathHistoryEntry(int position, int offset, String path) {
        this.position = position;
        this.offset = offset;
        this.path = path;
    }

    final int getPosition() {
        return position;
    }

    final int getOffset() {
        return offset;
    }

    final String getPath() {
        return path;
    }
}
