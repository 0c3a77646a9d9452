/*
 * Carries the parameters of one ContactActiveManager request through the OrgParams interface. The
 * setters fill four fields, but the OrgParams getters return them crosswise: getCompanyId yields
 * the term id and getUserId yields the course id. The user id itself is reached only through
 * getRealUserId.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.extend.school.net.request.OrgParams;

public final class ContactEntry implements OrgParams {

    private String userId;
    private String courseId;
    private String extra;
    private String termId;

    public ContactEntry(ContactActiveManager manager) {
        super();
    }

    public final String getRealUserId() {
        return userId;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public final String getCompanyId() {
        return termId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public final String getUserId() {
        return courseId;
    }

    public final void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public final String getExtra() {
        return extra;
    }

    public final void setTermId(String termId) {
        this.termId = termId;
    }
}
