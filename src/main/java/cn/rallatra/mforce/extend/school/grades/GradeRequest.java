/*
 * Query parameters for a grade sync, filled by SchoolGradeManager.requestGradeSync and read back
 * in its onResult. Through the QueryParams getters, getQueryName returns the stored school id and
 * getTimestamp the stored student id.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.mforce.extend.school.net.request.QueryParams;

/**
 * 成绩信息请求参数
 * 
 */
final class GradeRequest implements QueryParams {

    private String sessionId;

    private String schoolId;

    private String studentId;
    
    /**
     * No method here writes it, so isVersionOne returns false.
     */
    private boolean enabled;
    
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getQueryName() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTimestamp() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVersionOne() {
        return enabled;
    }

}
