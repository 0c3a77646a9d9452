package cn.rallatra.mforce.logic.transport.data;

/**
 * A temporary pick-up person as submitted by a parent (/rest/shuttle/addCertificate.json): the
 * card fields of ParentInfo plus the entrusting parent's id and the student's id.
 */
public class PickUpPersonInfo extends ParentInfo {

    /**
     * The entrusting parent's id. setUserId below takes the student's.
     */
    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
