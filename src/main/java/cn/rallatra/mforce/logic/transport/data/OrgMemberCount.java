/*
 * Per-organization counts; count and total are primitive ints, so they read as 0 when missing from
 * JSON.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class OrgMemberCount {
    public String getOrgId() {
        return orgId;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    private String orgId;
    private int count;
    private int total;
}
