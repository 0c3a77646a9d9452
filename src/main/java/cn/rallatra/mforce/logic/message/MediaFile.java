/*
 * Holds one media file name, filled when MediaFileList parses its JSON.
 */
package cn.rallatra.mforce.logic.message;

public final class MediaFile {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
