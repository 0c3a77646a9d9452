/*
 * Carries the parameters of one GradeManager request through GradeParams, whose getters return
 * fields under other names. getClassId gives the course id, getGradeId gives the term id and
 * getTermId gives the extra value. GradeManager.onResult reads all four back through this mapping
 * to build its cache key.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.extend.school.net.request.GradeParams;

public final class GradeEntry implements GradeParams {

    private String userId;
    private String courseId;
    private String extra;
    private String termId;

    public GradeEntry(GradeManager manager) {
        super();
    }

    public final String getUserId() {
        return userId;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public final String getClassId() {
        return courseId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public final String getGradeId() {
        return termId;
    }

    public final void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public final String getTermId() {
        return extra;
    }

    public final void setTermId(String termId) {
        this.termId = termId;
    }
}
