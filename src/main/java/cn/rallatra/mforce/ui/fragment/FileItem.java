package cn.rallatra.mforce.ui.fragment;

/**
 * One row of FileChooserFragment: type 0 a directory, 1 the row back to the parent directory, 2 a
 * file. Items sort by name, case ignored.
 */
final class FileItem implements Comparable<FileItem> {
    private final String details;
    private final String name;
    private final String path;
    private final int type;

    FileItem(String details, String name, String path, int type) {
        this.details = details;
        this.name = name;
        this.path = path;
        this.type = type;
    }

    final String getDetails() {
        return details;
    }

    final String getName() {
        return name;
    }

    final String getPath() {
        return path;
    }

    final int getType() {
        return type;
    }

    @Override
    public int compareTo(FileItem another) {
        String l = name != null ? name : "";
        String r = another.name != null ? another.name : "";
        return l.compareToIgnoreCase(r);
    }
}
