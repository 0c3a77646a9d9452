/*
 * Orders File objects newest first by last-modified time, so sorting with it puts the most
 * recently changed file at the front.
 */
package cn.rallatra.mforce.widget.adapter;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator {
    FileModifiedComparator() {
    }

    private int compare(File file, File file2) {
        long lastModified = file.lastModified();
        long lastModified2 = file2.lastModified();
        // A later timestamp sorts first: times 200 and 100 return -1, putting the 200 file ahead;
        // equal times return 0.
        if (lastModified > lastModified2) {
            return -1;
        }
        return lastModified < lastModified2 ? 1 : 0;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return compare((File) obj, (File) obj2);
    }
}
