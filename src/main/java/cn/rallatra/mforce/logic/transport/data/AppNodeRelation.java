/*
 * Read-only link between aid and bid with its own id and creation time; role is read from JSON as
 * well but has no getter.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class AppNodeRelation extends StatusBase {
    public String getBid() {
        return bid;
    }

    public String getAid() {
        return aid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    private String id;
    private String createTime;
    private String aid;
    private String bid;
    private String role;
}
