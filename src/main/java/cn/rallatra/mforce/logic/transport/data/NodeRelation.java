/*
 * Mutable link between aid and bid with a type and a role; every field except info and createTime
 * has a setter, so callers can build relations locally, and info can only be read. All values, ids
 * included, are Strings stored with no checks.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class NodeRelation extends StatusBase {

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String val) {
        id = val;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String value) {
        aid = value;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String val) {
        bid = val;
    }

    public void setRole(String val) {
        role = val;
    }

    public void setType(String val) {
        type = val;
    }

    public String getInfo() {
        return info;
    }


    public String getRole() {
        return role;
    }

    private String type;
    private String id;
    private String aid;
    private String bid;
    private String info;

    private String role;
    private String createTime;
}
