/*
 * Package-private base for entities that share an id, a status and creation and last-modified
 * times, all kept as strings with no parsing or checks.
 */
package cn.rallatra.mforce.logic.transport.data;

@SuppressWarnings("unused")
class BaseEntity {
    /**
     * id and status are protected so subclasses can read them directly; ContactUser's equals
     * compares id this way.
     */
    protected String id;
    protected String status;
    /**
     * createTime and lastModifyTime are private, so subclasses reach them only through the getters
     * and setters.
     */
    private String createTime;
    private String lastModifyTime;

    public String getId() {
        return this.id;
    }
    public void setId(final String id) {
        this.id = id;
    }

    public String getStatus() {
        return this.status;
    }
    public void setStatus(final String status) {
        this.status = status;
    }
    public String getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(final String createTime) {
        this.createTime = createTime;
    }

    public String getLastModifyTime() {
        return this.lastModifyTime;
    }
    public void setLastModifyTime(final String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
