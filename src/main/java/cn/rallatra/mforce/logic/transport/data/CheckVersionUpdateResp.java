package cn.rallatra.mforce.logic.transport.data;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the version check (/rest/sys/v/check.json): {"code":1,"versions":[...]}. An empty or
 * missing list means no update; callers read the first entry.
 */
public class CheckVersionUpdateResp extends BaseResp {
    private List<VersionInfo> versions;

    public final List<VersionInfo> getVersions() {
        return versions;
    }

    /**
     * One published build. Serializable because it travels in Intent extras to UpdateDetail and
     * DownloadApk. status 5 means a forced update.
     */
    public static class VersionInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private int buildCount;
        private String currentVersion;
        private String versionDesc;
        private String downloadUri;
        private long fileSize;
        private int status;

        public final int getBuildCount() {
            return buildCount;
        }

        public final void setBuildCount(int buildCount) {
            this.buildCount = buildCount;
        }

        public final String getCurrentVersion() {
            return currentVersion;
        }

        public final void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public final String getVersionDesc() {
            return versionDesc;
        }

        public final void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }

        public final String getDownloadUri() {
            return downloadUri;
        }

        public final void setDownloadUri(String downloadUri) {
            this.downloadUri = downloadUri;
        }

        public final long getFileSize() {
            return fileSize;
        }

        public final void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public final int getStatus() {
            return status;
        }

        public final void setStatus(int status) {
            this.status = status;
        }
    }
}
