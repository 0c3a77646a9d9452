/*
 * Read-only link between the ids aid and bid, with the link's own id and creation time; having no
 * setters, it is filled from JSON, as in ItemInfo.parse.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class AppItemRelation extends StatusBase {

    public String getId() {
        return id;
    }

    public String getAid() {
        return aid;
    }

    public String getBid() {
        return bid;
    }

    public String getCreateTime() {
        return createTime;
    }

    private String id;
    private String createTime;
    private String aid;
    private String bid;
}
