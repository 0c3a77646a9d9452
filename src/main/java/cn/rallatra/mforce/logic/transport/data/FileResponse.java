/*
 * Response wrapper carrying one FileInfo in its file field.
 */
package cn.rallatra.mforce.logic.transport.data;

public class FileResponse extends BaseResp {
    private FileInfo file;

    public final FileInfo getFile() {
        return file;
    }
}
