package cn.rallatra.mforce.logic.transport.data;

/**
 * Namespace of the attachment bean that messages carry in their "medias" list
 * (MqttMessage.getMedias, logic.message.AppMessage/MediaList). The message bodies themselves are
 * MqttMessage and logic.message.AppMessage.
 */
public final class AppMessage {

    private AppMessage() {
    }

    /**
     * One attachment of a message: a file on the file server (fileUri, also url), its display
     * name, size in bytes, media type and status. "describle" is the JSON key the server uses for
     * the description.
     */
    public static class Media {
        private String id;
        private String type;
        private String status;
        private String fileName;
        private String fileUri;
        private String url;
        private String extendUri;
        private String describle;
        private long size;
        private boolean hasOriginal;

        public final String getId() {
            return id;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final String getType() {
            return type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getStatus() {
            return status;
        }

        public final void setStatus(String status) {
            this.status = status;
        }

        public final String getFileName() {
            return fileName;
        }

        public final void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public final String getFileUri() {
            return fileUri;
        }

        public final void setFileUri(String fileUri) {
            this.fileUri = fileUri;
        }

        public final String getUrl() {
            return url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final String getExtendUri() {
            return extendUri;
        }

        public final void setExtendUri(String extendUri) {
            this.extendUri = extendUri;
        }

        public final String getDescrible() {
            return describle;
        }

        public final void setDescrible(String describle) {
            this.describle = describle;
        }

        public final long getSize() {
            return size;
        }

        public final void setSize(long size) {
            this.size = size;
        }

        public final boolean isHasOriginal() {
            return hasOriginal;
        }

        public final void setHasOriginal(boolean hasOriginal) {
            this.hasOriginal = hasOriginal;
        }

        // The message the attachment belongs to, and its times, as the server sends them.
        private String msgId;
        private String createTime;
        private String lastModifyTime;

        public final String getMsgId() {
            return msgId;
        }

        public final void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public final String getCreateTime() {
            return createTime;
        }

        public final void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public final String getLastModifyTime() {
            return lastModifyTime;
        }

        public final void setLastModifyTime(String lastModifyTime) {
            this.lastModifyTime = lastModifyTime;
        }
    }
}
