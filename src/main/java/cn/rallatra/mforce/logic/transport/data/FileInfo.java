/*
 * File reference carried by FileResponse: a url and the file id, both read-only.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class FileInfo {
    private String url;


    /**
     * fileId.
     */
    private String id;

    /**
     * Getter of id.
     */
    public final String getId() {
        return id;
    }

    public final String getUrl() {
        return url;
    }
}
