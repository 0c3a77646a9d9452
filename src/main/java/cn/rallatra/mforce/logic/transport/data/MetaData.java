/*
 * Metadata record identified by metaType, obj and key. It also carries a value, extra text, state,
 * owner and user ids, and modify times, and it is one of the three lists in SyncData and
 * DataBundle. Each constructor fills a different subset of the identifying fields, and setters can
 * change them afterwards. The ids are boxed Longs, so getId and getUserId return null until they
 * are set.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class MetaData extends StatusBase {
    private String value;
    private String extra;
    private String state;
    private Long ownerId;
    private String modifyTime;

    private Long id;
    private Long userId;
    private String metaType;
    private String obj;
    private String key;
    private String lastModifyTime;

    public MetaData() {
    }

    /**
     * Identifies a record by its three-part key without an id, leaving id null.
     */
    public MetaData(String metaType, String obj, String key){
        this.metaType = metaType;
        this.obj = obj;
        this.key = key;
    }

    /**
     * Sets only metaType and obj; key, id and all other fields stay null.
     */
    public MetaData(String metaType,String obj){
        this.metaType=metaType;
        this.obj=obj;
    }

    /**
     * Sets id and the status field inherited from StatusBase. metaType, obj and key stay null, so
     * this form carries just an id and a status.
     */
    public MetaData(long id,String status) {
        this.id = id;
        this.status = status;
    }

    /**
     * Like the three-argument form, but also boxes id, so getId is non-null afterwards.
     */
    public MetaData(long id, String metaType, String obj, String key) {
        this.metaType = metaType;
        this.obj = obj;
        this.key = key;
        this.id = id;
    }

    /**
     * Getter of Id.
     */
    public final Long getId() {
        return id;
    }

    /**
     * Setter of _id.
     */
    public final void setId(long _id) {
        // Boxes the primitive, so getId returns a non-null Long after this call, e.g. setId(5)
        // gives 5L.
        this.id = _id;
    }


    /**
     * Setter of userId.
     */
    public final void setUserId(Long userArchive) {
        this.userId = userArchive;
    }

    /**
     * Getter of metaType.
     */
    public final String getMetaType() {
        return metaType;
    }

    /**
     * Setter of metaType.
     */
    public final void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    /**
     * Getter of obj.
     */
    public final String getObj() {
        return obj;
    }

    /**
     * Setter of obj.
     */
    public final void setObj(String obj) {
        this.obj = obj;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }

    public final Long getUserId() {
        return userId;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getState() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final Long getOwnerId() {
        return ownerId;
    }

    public final String getModifyTime() {
        return modifyTime;
    }
}
