/*
 * Request parameters for an upload, adding an optional display name that FileUploadRequestor uses
 * instead of the file's own name when it is non-empty.
 */
package cn.rallatra.mforce.logic.transport;

public class FileUploadParams extends BaseRequestParams {

    private String fileName;

    public FileUploadParams() {
        super();
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
