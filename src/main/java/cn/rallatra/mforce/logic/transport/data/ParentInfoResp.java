package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.GsonHolder;

import java.util.List;

/**
 * Body and answer of the shuttle endpoints (/rest/shuttle/*). As a request it carries one
 * parentInfo (a new pick-up card); as an answer it carries one card (parentInfo), the card list
 * (parentInfos) or the leave record (leave). On addCertificate msg holds the new card's code.
 */
public class ParentInfoResp extends BaseResp {
    private ParentInfo parentInfo;
    private List<ParentInfo> parentInfos;
    private LeaveInfo leave;

    public final ParentInfo getParentInfo() {
        return parentInfo;
    }

    /**
     * Takes a PickUpPersonInfo, so a request can carry the entrusting parent's id and the
     * student's id.
     */
    public final void setParentInfo(PickUpPersonInfo parentInfo) {
        this.parentInfo = parentInfo;
    }

    public final List<ParentInfo> getParentInfos() {
        return parentInfos;
    }

    public final LeaveInfo getLeave() {
        return leave;
    }

    /**
     * parentId and userId are fields of ParentInfo, so they are written even though the field is
     * declared as ParentInfo.
     */
    public final String toJson() {
        return GsonHolder.getGsonExcludeStatic().toJson(this, ParentInfoResp.class);
    }
}
