/*
 * Key and value entry for a node, owned through ownerId, with the value kept as raw text in obj
 * and its kind in metaType. Unlike ItemMetaData, id and ownerId are boxed Longs, so they are null
 * when unset or absent.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class NodeMetaData extends StatusBase {
    public Long getId() {
        return id;
    }


    public void setId(Long lid) {

        this.id = lid;
    }


    public String getKey() {
        return key;
    }


    public void setOwnerId(Long nodeId) {
        ownerId = nodeId;
    }


    public void setKey(String mk) {
        key = mk;
    }


    public String getObj() {
        return obj;
    }


    public void setObj(String mo) {
        obj = mo;
    }


    public String getMetaType() {
        return metaType;
    }


    public void setMetaType(String mt) {
        metaType = mt;
    }


    public String getLastModifyTime() {
        return lastModifyTime;
    }


    public Long getOwnerId() {
        return ownerId;
    }

    private Long id;
    private String key;
    private Long ownerId;
    private String obj;
    private String metaType;
    /**
     * createTime has no accessor in this class.
     */
    private String createTime;
    private String lastModifyTime;

}
