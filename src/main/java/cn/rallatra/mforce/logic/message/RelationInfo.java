/*
 * Extends RelationData with an org name that callers can set and read after parsing.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.logic.transport.data.RelationData;

public final class RelationInfo extends RelationData {
    private String orgName;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
